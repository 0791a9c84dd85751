/*
 * OK button of the music file list: loads the checked file from MainActivity.musicDirectory into
 * the play view, and on a read or parse error shows a dialog whose OK goes to
 * PlayErrorExitListener.
 */
package com.veltebex.android.pianostarneolite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import java.io.IOException;

final class MusicFileSelectOkListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final ListView list;

    MusicFileSelectOkListener(MainActivity activity, ListView list) {
	this.activity = activity;
	this.list = list;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	// The list dialog is dismissed first, so the error dialog below stands alone.
	dialog.dismiss();
	final int position = this.list.getCheckedItemPosition();
	// INVALID_POSITION means no row is checked, as with an empty list; the length check keeps the
	// index within musicFiles.
	if (position == ListView.INVALID_POSITION || position >= this.activity.musicFiles.length) {
	    return;
	}
	final PlayView playView = this.activity.playView;
	// Playback is stopped and reset to the first note before the notes it walks are replaced.
	playView.stop();
	try {
	    playView.loadMusicFile(this.activity.musicFiles[position]);
	} catch (IOException e) {
	    // readMusic only swaps in the song after a full parse, so on error the old song stays; the
	    // dialog can't be cancelled, so its OK is the only way out.
	    new AlertDialog.Builder(this.activity)
	    .setTitle(R.string.error_dialog_title)
	    .setMessage(this.activity.getString(R.string.music_file_error, e.getMessage()))
	    .setPositiveButton(R.string.dialog_ok, new PlayErrorExitListener(playView))
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setCancelable(false)
	    .show();
	}
    }
}
