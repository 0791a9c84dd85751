/*
 * Updates the tempo text as the seek bar moves; the touch start and stop callbacks do nothing.
 */
package com.veltebex.android.pianostarneolite;

import android.widget.SeekBar;
import android.widget.TextView;

final class TempoSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final MainActivity activity;
    final TextView text;

    TempoSeekBarListener(MainActivity activity, TextView text) {
	this.activity = activity;
	this.text = text;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	// Uses the same progressToTempo as TempoOkListener, so the text shows what OK would set.
	this.text.setText(String.valueOf(MainActivity.progressToTempo(progress)));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { ; }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { ; }
}
