package com.veltebex.android.ui.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The ad area; the banner's height in dp follows the display's size. */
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
	this.adHeight = 50;
    }
}
