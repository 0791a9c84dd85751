/*
 * Cancel button of the music file list: only dismisses the dialog, so the current song, its
 * position and playback stay as they were.
 */
package com.veltebex.android.pianostarneolite;

import android.content.DialogInterface;

final class MusicFileSelectCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MusicFileSelectCancelListener(MainActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	dialog.dismiss();
    }
}
