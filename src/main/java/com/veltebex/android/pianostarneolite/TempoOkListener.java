/*
 * OK button of the tempo dialog: converts the seek bar's progress to a tempo and sets both tempo
 * fields of the play view.
 */
package com.veltebex.android.pianostarneolite;

import android.content.DialogInterface;
import android.widget.SeekBar;

final class TempoOkListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final SeekBar seek;

    TempoOkListener(MainActivity activity, SeekBar seek) {
	this.activity = activity;
	this.seek = seek;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	final PlayView playView = this.activity.playView;
	playView.tempo = MainActivity.progressToTempo(this.seek.getProgress());
	// beatMillis must follow tempo, as 60000 ms per minute over beats per minute: 240 gives 250,
	// the default 120 gives 500.
	playView.beatMillis = 60000 / playView.tempo;
	dialog.dismiss();
    }
}
