/*
 * Music button: passes id 11 to MainActivity.showSelectDialog, beside 10 for tempo and 12 or 13
 * for the song lists.
 */
package com.veltebex.android.pianostarneolite;

import android.view.View;

final class MusicButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    MusicButtonClickListener(MainActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
	this.activity.showSelectDialog(11);
    }
}
