/*
 * Cancelling the loading dialog frees the sound pool, clears loading and finishes the activity, so
 * the app leaves rather than stay without sounds.
 */
package com.veltebex.android.pianostarneolite;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    LoadingCancelListener(MainActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
	this.activity.playView.releaseSoundPool();
	this.activity.playView.loading = false;
	this.activity.finish();
    }
}
