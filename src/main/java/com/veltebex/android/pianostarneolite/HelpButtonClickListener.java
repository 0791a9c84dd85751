/*
 * Shows a dialog with the help title and text; its OK button has no listener, so pressing it only
 * closes the dialog.
 */
package com.veltebex.android.pianostarneolite;

import android.app.AlertDialog;
import android.view.View;

final class HelpButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    HelpButtonClickListener(MainActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
	new AlertDialog.Builder(this.activity)
	.setTitle(R.string.help)
	.setMessage(R.string.help_text)
	.setPositiveButton(R.string.dialog_ok, null)
	.show();
    }
}
