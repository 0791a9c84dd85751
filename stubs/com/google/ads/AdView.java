/*
 * Stand-in for the ad service's banner view (not the real ad SDK): there is no ad network here,
 * so every request is answered with "no ad" (AdListener.b()).
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Activity activity, AdSize size, String publisherId) {
	super(activity);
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
}
