/*
 * Toggles auto play from the auto play button: running playback is paused and both buttons go back
 * to idle, otherwise playback starts with autoPlay set and this button turns to pause.
 */
package com.veltebex.android.pianostarneolite;

import android.content.res.Resources;
import android.view.View;

final class AutoPlayButtonClickListener implements View.OnClickListener {
    final MainActivity activity;
    final Resources res;

    AutoPlayButtonClickListener(MainActivity activity, Resources res) {
	this.activity = activity;
	this.res = res;
    }

    @Override
    public final void onClick(View view) {
	final PlayView playView = this.activity.playView;
	// Pauses playback started from either button; noteIndex is kept, so the next start goes on
	// from the same note.
	if (!playView.stopped) {
	    playView.pause();
	    new PlaybackFinishedRunnable(this.activity).run();
	    return;
	}
	playView.play(true);
	// play returns early while sounds load or after the pool is released, leaving stopped true, so
	// the button only shows pause once playback really started.
	if (!playView.stopped) {
	    this.activity.autoPlayButton.setCompoundDrawablesWithIntrinsicBounds(null, this.res.getDrawable(R.drawable.pause), null, null);
	    this.activity.autoPlayButton.setText(this.res.getString(R.string.pause));
	}
    }
}
