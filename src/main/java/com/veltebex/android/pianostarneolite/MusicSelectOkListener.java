/*
 * OK button of the built-in song list: stops playback and loads the checked song by its list
 * position, which indexes PlayView's song resources and titles.
 */
package com.veltebex.android.pianostarneolite;

import android.content.DialogInterface;
import android.widget.ListView;

final class MusicSelectOkListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final ListView list;

    MusicSelectOkListener(MainActivity activity, ListView list) {
	this.activity = activity;
	this.list = list;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	final int position = this.list.getCheckedItemPosition();
	// With no row checked nothing changes and the dialog just closes.
	if (position != ListView.INVALID_POSITION) {
	    this.activity.playView.stop();
	    this.activity.playView.loadMusic(position);
	}
	dialog.dismiss();
    }
}
