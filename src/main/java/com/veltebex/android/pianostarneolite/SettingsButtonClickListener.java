/*
 * Settings button: starts SettingActivity over this activity, with this activity as the Intent's
 * context.
 */
package com.veltebex.android.pianostarneolite;

import android.content.Intent;
import android.view.View;

final class SettingsButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    SettingsButtonClickListener(MainActivity activity) {
	this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
	this.activity.startActivity(new Intent(this.activity, SettingActivity.class));
    }
}
