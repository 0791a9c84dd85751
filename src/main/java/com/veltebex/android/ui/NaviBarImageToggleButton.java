package com.veltebex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/** A nav bar toggle: its image (drawableTop) over the word of its state. */
public class NaviBarImageToggleButton extends ToggleButton {
    public NaviBarImageToggleButton(Context context, AttributeSet attrs) {
	super(context, attrs);
    }
}
