/*
 * Stop button: PlayView.stop pauses, silences and resets to the first note, then tells the
 * activity playback finished.
 */
package com.veltebex.android.pianostarneolite;

import android.view.View;

final class StopButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    StopButtonClickListener(MainActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
	this.activity.playView.stop();
    }
}
