/*
 * Releases the view's sound pool, clears its loading flag, dismisses the clicked dialog and
 * finishes the activity; the cast requires the view's context to be MainActivity.
 */
package com.veltebex.android.pianostarneolite;

import android.content.DialogInterface;

final class PlayQuitListener implements DialogInterface.OnClickListener {
    final PlayView playView;

    PlayQuitListener(PlayView playView) {
	this.playView = playView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	this.playView.releaseSoundPool();
	final MainActivity activity = (MainActivity)this.playView.getContext();
	this.playView.loading = false;
	dialog.dismiss();
	activity.finish();
    }
}
