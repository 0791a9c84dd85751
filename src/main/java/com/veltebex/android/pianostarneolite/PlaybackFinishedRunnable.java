/*
 * Run directly on the UI thread by both play listeners after a pause; being a Runnable, it can
 * also be posted to the UI thread.
 */
package com.veltebex.android.pianostarneolite;

import android.content.res.Resources;

/** Puts the play and auto play buttons back to idle. */
final class PlaybackFinishedRunnable implements Runnable {
    final MainActivity activity;

    PlaybackFinishedRunnable(MainActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void run() {
	// Both buttons are reset whichever one started playback, since either may show pause.
	final Resources res = this.activity.getResources();
	this.activity.playButton.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.play), null, null);
	this.activity.playButton.setText(res.getString(R.string.play));
	this.activity.autoPlayButton.setCompoundDrawablesWithIntrinsicBounds(null, res.getDrawable(R.drawable.auto_play), null, null);
	this.activity.autoPlayButton.setText(res.getString(R.string.auto_play));
    }
}
