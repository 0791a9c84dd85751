/*
 * Draws the window returned by MainActivityTest.start() into a bitmap the size of its decor view
 * and saves it as a PNG, so the screen can be checked without a device.
 */
package com.veltebex.android.pianostarneolite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app under Robolectric and writes its screen to target/screen.png: mvn -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
	final View screen = MainActivityTest.start().getWindow().getDecorView();
	// The view must already be laid out, because a zero width or height makes createBitmap throw.
	final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
	screen.draw(new Canvas(bitmap));
	try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
	    // PNG is lossless, so the quality value of 100 has no effect.
	    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	}
    }
}
