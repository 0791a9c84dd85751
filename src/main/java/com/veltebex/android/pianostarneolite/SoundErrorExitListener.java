/*
 * OK button of the dialog built by SoundFileErrorHandler: it releases the sound pool of that
 * handler's play view, clears its loading flag, dismisses the dialog and finishes MainActivity.
 */
package com.veltebex.android.pianostarneolite;

import android.content.DialogInterface;

final class SoundErrorExitListener implements DialogInterface.OnClickListener {
    final SoundFileErrorHandler handler;

    SoundErrorExitListener(SoundFileErrorHandler handler) {
	this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	this.handler.playView.releaseSoundPool();
	final MainActivity activity = (MainActivity)this.handler.playView.getContext();
	this.handler.playView.loading = false;
	dialog.dismiss();
	activity.finish();
    }
}
