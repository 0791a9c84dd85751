/*
 * Cancel button of the tempo dialog: only dismisses it, so tempo and beatMillis keep their values.
 */
package com.veltebex.android.pianostarneolite;

import android.content.DialogInterface;

final class TempoCancelListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    TempoCancelListener(MainActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
	dialog.dismiss();
    }
}
