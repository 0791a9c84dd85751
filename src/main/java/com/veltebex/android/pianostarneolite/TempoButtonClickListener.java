/*
 * Tempo button: passes id 10 to MainActivity.showSelectDialog, which the test shows opens the
 * tempo seek bar dialog.
 */
package com.veltebex.android.pianostarneolite;

import android.view.View;

final class TempoButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    TempoButtonClickListener(MainActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
	this.activity.showSelectDialog(10);
    }
}
