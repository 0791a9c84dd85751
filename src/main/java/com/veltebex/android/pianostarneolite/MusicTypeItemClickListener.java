/*
 * A row click in the music type list closes it and opens the matching song list through
 * MainActivity.showSelectDialog.
 */
package com.veltebex.android.pianostarneolite;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class MusicTypeItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity activity;
    final AlertDialog dialog;

    MusicTypeItemClickListener(MainActivity activity, AlertDialog dialog) {
	this.activity = activity;
	this.dialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	this.dialog.dismiss();
	// Row 0 opens dialog 12 and any other row 13; the test opens built-in songs with row 0 and
	// files with row 1.
	this.activity.showSelectDialog((position == 0) ? 12 : 13);
    }
}
