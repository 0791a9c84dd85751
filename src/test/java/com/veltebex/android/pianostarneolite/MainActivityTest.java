package com.veltebex.android.pianostarneolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Waits until SoundPoolLoader has finished, then runs what it posted. */
    static void awaitLoaded(PlayView playView) throws InterruptedException {
	for (int i = 0; i < 500 && playView.loading; i++) {
	    Thread.sleep(10);
	}
	shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity start() throws InterruptedException {
	final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	awaitLoaded(activity.playView);
	return activity;
    }

    @Test
    public void startShowsKeyboardAndLoadsFirstSong() throws Exception {
	final MainActivity activity = start();
	assertFalse(activity.playView.loading);
	assertFalse(ShadowDialog.getLatestDialog().isShowing());
	assertNotNull(activity.playView.soundPool);
	assertEquals("Twinkle, Twinkle, Little Star", activity.playView.music);
	assertEquals(14, activity.playView.noteCount);
	assertEquals(480, activity.playView.ticksPerBeat);
	final NoteEvent second = (NoteEvent)activity.playView.noteSequence.events.get(1);
	assertEquals(0, second.key);
	assertEquals(48, second.delta);
	assertEquals(432, second.length);
	assertEquals(7, ((NoteEvent)activity.playView.noteSequence.events.get(2)).key);
	assertEquals(View.VISIBLE, activity.playView.getVisibility());
	assertTrue(activity.playView.getWidth() > 0);
    }
}
