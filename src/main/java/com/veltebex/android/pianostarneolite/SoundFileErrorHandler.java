/*
 * Handler that shows a non-cancelable error dialog for every message it receives, ignoring the
 * message contents. Its only button ends the activity through SoundErrorExitListener. Messages are
 * handled on the thread whose looper was current when the handler was constructed.
 */
package com.veltebex.android.pianostarneolite;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

final class SoundFileErrorHandler extends Handler {
    final PlayView playView;

    SoundFileErrorHandler(PlayView playView) {
	super();
	this.playView = playView;
    }

    @Override
    public final void handleMessage(Message msg) {
	final AlertDialog alert = new AlertDialog.Builder(this.playView.getContext())
	.setTitle(R.string.error_dialog_title)
	.setMessage(R.string.sound_file_access_error_dialog_description)
	.setPositiveButton(R.string.dialog_ok, new SoundErrorExitListener(this))
	.setIcon(android.R.drawable.ic_dialog_alert)
	.create();
	alert.setCancelable(false);
	alert.show();
    }
}
