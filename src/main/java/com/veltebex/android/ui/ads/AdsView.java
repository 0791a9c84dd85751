package com.veltebex.android.ui.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The ad area: as high as its banner, never higher than the banner's height for the display. */
public class AdsView extends FrameLayout {
    private int adHeight = 50;

    public AdsView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    /** Returns the banner's height in dp. */
    public int getAdHeight() {
	return this.adHeight;
    }

    /** A display large enough for the leaderboard banner. */
    public void setDisplaySize(int width, int height) {
	this.adHeight = 90;
	this.requestLayout();
    }

    /** A smaller display: from 468 dp high on, room for the full banner (60 dp), else the banner (50 dp). */
    public void setDisplayHeight(int height) {
	this.adHeight = (height >= 468 * this.getResources().getDisplayMetrics().density) ? 60 : 50;
	this.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	final int max = Math.round(this.adHeight * this.getResources().getDisplayMetrics().density);
	super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
    }
}
