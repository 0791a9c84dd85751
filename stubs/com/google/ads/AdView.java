/*
 * Stand-in for the ad service's banner view (not the real ad SDK): there is no ad network here,
 * so every request is answered with "no ad" (AdListener.b()). It takes the banner's size.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    private final AdSize size;
    private AdListener listener;

    public AdView(Activity activity, AdSize size, String publisherId) {
	super(activity);
	this.size = size;
    }

    public void a(AdListener listener) {
	this.listener = listener;
    }

    public void a(AdRequest request) {
	if (this.listener != null) {
	    this.listener.b();
	}
    }

    public void a() {
	this.listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	final float density = this.getResources().getDisplayMetrics().density;
	this.setMeasuredDimension(Math.round(this.size.width * density), Math.round(this.size.height * density));
    }
}
