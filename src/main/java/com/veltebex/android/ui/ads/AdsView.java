package com.veltebex.android.ui.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The ad area, never higher than the banner (in dp) that the display takes. */
public class AdsView extends FrameLayout {
    private int adHeight = 50;

    public AdsView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public int getAdHeight() {
	return this.adHeight;
    }

    public void setDisplaySize(int width, int height) {
	this.adHeight = 90;
    }

    public void setDisplayHeight(int height) {
	this.adHeight = (height >= 468 * this.getResources().getDisplayMetrics().density) ? 60 : 50;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	final int max = Math.round(this.adHeight * this.getResources().getDisplayMetrics().density);
	super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST));
    }
}
