package com.veltebex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A nav bar button: its image (drawableTop) over its word. */
public class NaviBarImageButton extends Button {
    public NaviBarImageButton(Context context, AttributeSet attrs) {
	super(context, attrs);
    }
}
