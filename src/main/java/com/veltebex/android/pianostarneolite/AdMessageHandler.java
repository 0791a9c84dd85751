package com.veltebex.android.pianostarneolite;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/** Shows the ad banner when an ad came, hides it when none did. */
final class AdMessageHandler extends Handler {
    final MainActivity activity;

    AdMessageHandler(MainActivity activity) {
	super();
	this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
	if (this.activity.adView != null) {
	    this.activity.adView.setVisibility(msg.getData().getBoolean("isGetSuccess") ? View.VISIBLE : View.GONE);
	}
    }
}
