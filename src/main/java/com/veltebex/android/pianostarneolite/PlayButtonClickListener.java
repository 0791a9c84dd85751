/*
 * Toggles playing along from the play button: running playback is paused and both buttons go back
 * to idle, otherwise playback starts without auto play and this button turns to pause.
 */
package com.veltebex.android.pianostarneolite;

import android.content.res.Resources;
import android.view.View;

final class PlayButtonClickListener implements View.OnClickListener {
    final MainActivity activity;
    final Resources res;

    PlayButtonClickListener(MainActivity activity, Resources res) {
	this.activity = activity;
	this.res = res;
    }

    @Override
    public final void onClick(View view) {
	final PlayView playView = this.activity.playView;
	// Pauses playback started from either button and keeps noteIndex, so the next start goes on
	// from the same note.
	if (!playView.stopped) {
	    playView.pause();
	    new PlaybackFinishedRunnable(this.activity).run();
	    return;
	}
	playView.play(false);
	// play leaves stopped true when it starts nothing (sounds loading or pool released), so the
	// button keeps its play look then.
	if (!playView.stopped) {
	    this.activity.playButton.setCompoundDrawablesWithIntrinsicBounds(null, this.res.getDrawable(R.drawable.pause), null, null);
	    this.activity.playButton.setText(this.res.getString(R.string.pause));
	}
    }
}
