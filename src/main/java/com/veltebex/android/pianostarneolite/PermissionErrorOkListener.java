/*
 * OK button of the permission error dialog: dismisses the dialog, then finishes the activity, so
 * the app ends there.
 */
package com.veltebex.android.pianostarneolite;

import android.content.DialogInterface;

final class PermissionErrorOkListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    PermissionErrorOkListener(MainActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	dialog.dismiss();
	this.activity.finish();
    }
}
