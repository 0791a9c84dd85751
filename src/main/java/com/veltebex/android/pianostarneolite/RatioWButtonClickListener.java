/*
 * Keyboard width toggle: checked gives PlayView the narrow ratio, unchecked gives 0, drawn as full
 * width; the choice is then saved so a restarted activity restores it.
 */
package com.veltebex.android.pianostarneolite;

import com.veltebex.android.ui.NaviBarImageToggleButton;

import android.view.View;

final class RatioWButtonClickListener implements View.OnClickListener {
    final MainActivity activity;
    final NaviBarImageToggleButton button;

    RatioWButtonClickListener(MainActivity activity, NaviBarImageToggleButton button) {
	this.activity = activity;
	this.button = button;
    }

    @Override
    public final void onClick(View view) {
	this.activity.playView.setKeyboardRatioW(this.button.isChecked() ? PlayView.NARROW_RATIO_W : 0);
	this.activity.saveKeyboardRatio();
    }
}
