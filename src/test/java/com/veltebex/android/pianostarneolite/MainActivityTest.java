/*
 * Robolectric tests that drive MainActivity through its buttons and dialogs and check PlayView's
 * state, its SoundPool plays, the drawn text and the MIDI reader. Most start the activity with
 * start(), which waits for the background sound loader before asserting. Playback tests shrink
 * beatMillis to 100 and join playThread, then run the main looper with idle() so UI work posted by
 * other threads takes effect. Dialogs are reached as ShadowDialog's latest dialog, so each step
 * opens its dialog just before clicking in it.
 */
package com.veltebex.android.pianostarneolite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Runs the tasks waiting on the main looper, such as UI updates posted from playback or loader
     * threads.
     */
    static void idle() {
	shadowOf(Looper.getMainLooper()).idle();
    }

    static void awaitLoaded(PlayView playView) throws InterruptedException {
	// Polls at most 500 times 10 ms, about 5 s, for loading to end.
	for (int i = 0; i < 500 && playView.loading; i++) {
	    Thread.sleep(10);
	}
	idle();
    }

    static MainActivity start() throws InterruptedException {
	// setup runs create, start, resume and visible, and resume starts the sound loader.
	final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	awaitLoaded(activity.playView);
	return activity;
    }

    /**
     * Presses a button of the newest dialog, then lets its handlers run.
     */
    static void clickDialog(int which) {
	((AlertDialog)ShadowDialog.getLatestDialog()).getButton(which).performClick();
	idle();
    }

    static void touch(View view, int action, float x, float y) {
	// A single-pointer event at time 0.
	view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Counts the plays Robolectric recorded for one sample resource.
     */
    static int plays(MainActivity activity, int resId) {
	return shadowOf(activity.playView.soundPool).getResourcePlaybacks(resId).size();
    }

    static void playToEnd(MainActivity activity, int buttonId) throws InterruptedException {
	// At 100 ms a beat a song ends well within the 20 s join.
	activity.playView.beatMillis = 100;
	activity.findViewById(buttonId).performClick();
	activity.playView.playThread.join(20000);
	idle();
    }

    @Test
    public void startShowsKeyboardAndLoadsFirstSong() throws Exception {
	final MainActivity activity = start();
	assertFalse(ShadowDialog.getLatestDialog().isShowing());
	assertTrue(activity.playView.getWidth() > 0 && activity.playView.soundPool != null);
	assertEquals("Twinkle, Twinkle, Little Star", activity.playView.music);
	// Twinkle starts C C G, so the third note is G4, key 7.
	assertEquals(7, activity.playView.noteSequence.events.get(2).key);
    }

    @Test
    public void missingPermissionShowsErrorWhoseOkEnds() {
	final Context context = RuntimeEnvironment.getApplication();
	final PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
	// Leaves ACCESS_NETWORK_STATE as the only requested permission, which makes create show the
	// permission error.
	info.requestedPermissions = new String[] { android.Manifest.permission.ACCESS_NETWORK_STATE };
	final MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
	clickDialog(DialogInterface.BUTTON_POSITIVE);
	assertTrue(activity.isFinishing());
    }

    @Test
    public void noAdHidesBanner() throws Exception {
	final MainActivity activity = start();
	// With no ad delivered, the banner stays GONE.
	assertEquals(View.GONE, activity.adView.getVisibility());
    }

    @Test
    public void volumeKeysChangeMusicVolume() {
	final AudioManager audio = (AudioManager)RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
	// Both activities move the music stream one step per volume key: 5 to 6 and back.
	audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
	Robolectric.buildActivity(MainActivity.class).create().get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
	assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	Robolectric.buildActivity(SettingActivity.class).setup().get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null);
	assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void soundLoadFailureShowsErrorWhoseOkExits() throws Exception {
	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
	// A one-slot soundIds, set before resume starts the loader, is what makes the load fail.
	controller.get().playView.soundIds = new int[1];
	controller.start().resume();
	awaitLoaded(controller.get().playView);
	assertTrue(controller.get().playView.soundLoadFailed);
	clickDialog(DialogInterface.BUTTON_POSITIVE);
	assertTrue(controller.get().isFinishing());
    }

    @Test
    public void cancellingLoadingLeaves() throws Exception {
	final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	// The loading dialog is the latest; cancelling it runs LoadingCancelListener.
	ShadowDialog.getLatestDialog().cancel();
	awaitLoaded(activity.playView);
	assertTrue(activity.isFinishing());
    }

    @Test
    public void fileContentProviderReadsOnly() throws Exception {
	final Context context = RuntimeEnvironment.getApplication();
	final File file = new File(context.getFilesDir(), "shared.txt");
	Files.write(file.toPath(), "do re mi".getBytes());
	// The provider's authority followed by the file's absolute path.
	final Uri uri = Uri.parse("content://com.veltebex.android.pianostarneolite.filecontent" + file.getAbsolutePath());
	final ContentResolver resolver = context.getContentResolver();
	assertEquals("do re mi", new String(resolver.openInputStream(uri).readAllBytes()));
	// Opening for writing is refused with FileNotFoundException.
	assertThrows(FileNotFoundException.class, () -> resolver.openFileDescriptor(uri, "w"));
	// The query after ? is given back as the type.
	assertEquals("text/plain", resolver.getType(Uri.parse(uri + "?text/plain")));
    }

    @Test
    public void touchSoundsWhiteAndBlackKeys() throws Exception {
	final MainActivity activity = start();
	final PlayView playView = activity.playView;
	// Width over 8 is a white key's width, valid at the default full width.
	final float white = playView.getWidth() / 8f;
	// Bottom edge of the first white key: C4, key 0.
	touch(playView, MotionEvent.ACTION_DOWN, white / 2, playView.getHeight() - 2);
	touch(playView, MotionEvent.ACTION_UP, white / 2, playView.getHeight() - 2);
	// The up clears every pressed key.
	assertFalse(playView.keyPressed[0]);
	// x on the C-D edge, y in the black keys' band (0.4 to 0.76 of the height): C#4, key 1.
	touch(playView, MotionEvent.ACTION_DOWN, white, playView.getHeight() * 0.45f);
	// The earlier C4 play is counted once.
	assertEquals(1, plays(activity, R.raw.grandpiano_c4));
	assertTrue(playView.keyPressed[1] && plays(activity, R.raw.grandpiano_cs4) == 1);
    }

    @Test
    public void keyboardWidthToggleIsSavedAndRestored() throws Exception {
	// Checking the toggle narrows the keyboard and saves the choice.
	start().findViewById(R.id.ratio_w_button).performClick();
	final MainActivity restarted = start();
	// A new activity reads the saved ratio back and checks the toggle to match.
	assertEquals(PlayView.NARROW_RATIO_W, restarted.playView.getKeyboardRatioW(), 0);
	assertTrue(((android.widget.ToggleButton)restarted.findViewById(R.id.ratio_w_button)).isChecked());
    }

    @Test
    public void scoreStyleSettingOffShowsDoReMi() throws Exception {
	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	awaitLoaded(controller.get().playView);
	controller.get().findViewById(R.id.settings_button).performClick();
	assertEquals(SettingActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
	final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
	((CheckBoxPreference)setting.findPreference(setting.getString(R.string.setting_check_scorestyle_key))).setChecked(false);
	// Pausing and resuming makes the activity pick up the changed setting.
	controller.pause().resume();
	awaitLoaded(controller.get().playView);
	final StringBuilder drawn = new StringBuilder();
	// A Canvas that only records the text drawn on it.
	controller.get().playView.draw(new Canvas() {
	    @Override
	    public void drawText(String text, float x, float y, Paint paint) {
		drawn.append(text).append(' ');
	    }
	});
	// Twinkle's first names, C C G G A, in solfege.
	assertTrue(drawn.toString().contains("do do sol sol la"));
    }

    @Test
    public void helpShowsHelpText() throws Exception {
	final MainActivity activity = start();
	activity.findViewById(R.id.help_button).performClick();
	assertEquals(activity.getText(R.string.help_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void playRunsInTimeToTheEndAndPutsTheButtonsBack() throws Exception {
	final MainActivity activity = start();
	playToEnd(activity, R.id.play_button);
	// The play button leaves sounding to the player: no C4 from playback, and the view ends
	// stopped at note 0 with the button reading Play.
	assertTrue(activity.playView.stopped);
	assertEquals(0, activity.playView.noteIndex);
	assertEquals(0, plays(activity, R.raw.grandpiano_c4));
	assertEquals("Play", activity.playButton.getText().toString());
    }

    static void playToThirdNote(MainActivity activity) throws InterruptedException {
	activity.playView.beatMillis = 100;
	activity.playButton.performClick();
	// Waits up to about 5 s until the third note is current.
	for (int i = 0; i < 999 && activity.playView.noteIndex < 2; i++) {
	    Thread.sleep(5);
	}
    }

    @Test
    public void pauseThenPlayGoesOnFromTheSameNote() throws Exception {
	final MainActivity activity = start();
	final PlayView playView = activity.playView;
	playToThirdNote(activity);
	assertEquals("Pause", activity.playButton.getText().toString());
	// The second press pauses.
	activity.playButton.performClick();
	// The interrupted thread ends before the paused index is read.
	playView.playThread.join();
	final int paused = playView.noteIndex;
	activity.playButton.performClick();
	Thread.sleep(50);
	// After a pause the next start doesn't count in, and it never goes back before the paused
	// note.
	assertFalse(playView.countingIn);
	assertTrue(playView.noteIndex >= paused);
	// Ends the run before the test returns.
	playView.pause();
    }

    @Test
    public void autoPlaySoundsTheSongsNotes() throws Exception {
	final MainActivity activity = start();
	playToEnd(activity, R.id.auto_play_button);
	// Twinkle's 14 notes hold C4 three times, G4 three, D4 twice and no B4.
	assertEquals(3, plays(activity, R.raw.grandpiano_c4));
	assertEquals(3, plays(activity, R.raw.grandpiano_g4));
	assertEquals(2, plays(activity, R.raw.grandpiano_d4));
	assertEquals(0, plays(activity, R.raw.grandpiano_b4));
    }

    @Test
    public void stopGoesBackToTheFirstNote() throws Exception {
	final MainActivity activity = start();
	playToThirdNote(activity);
	activity.findViewById(R.id.stop_button).performClick();
	activity.playView.playThread.join();
	idle();
	// Stop resets to note 0, clears countInDone and puts the button back to Play.
	assertEquals(0, activity.playView.noteIndex);
	assertFalse(activity.playView.countInDone);
	assertEquals("Play", activity.playButton.getText().toString());
    }

    @Test
    public void tempoOkSetsTheBeatAndCancelKeepsIt() throws Exception {
	final MainActivity activity = start();
	// Progress 20 with OK sets 240 (250 ms a beat); progress 0 with Cancel must leave both.
	for (int progress : new int[] { 20, 0 }) {
	    activity.findViewById(R.id.tempo_button).performClick();
	    final Dialog dialog = ShadowDialog.getLatestDialog();
	    ((SeekBar)dialog.findViewById(R.id.seekbar_tempo)).setProgress(progress);
	    // The label shows the converted tempo while the bar moves.
	    assertEquals(String.valueOf(MainActivity.progressToTempo(progress)), ((TextView)dialog.findViewById(R.id.text_tempo_value)).getText().toString());
	    clickDialog((progress > 0) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
	    assertEquals(240, activity.playView.tempo);
	    assertEquals(250, activity.playView.beatMillis);
	}
    }

    static ListView openMusicList(MainActivity activity, int type) {
	// Music button, then a row of the type list (0 built-in songs, 1 files); returns the
	// single-choice list it opens.
	activity.findViewById(R.id.music_button).performClick();
	((ListView)ShadowDialog.getLatestDialog().findViewById(R.id.list_nochoice)).performItemClick(null, type, 0);
	idle();
	return ShadowDialog.getLatestDialog().findViewById(R.id.list_singlechoice);
    }

    @Test
    public void musicLoadsTheCheckedBuiltInSong() throws Exception {
	final MainActivity activity = start();
	final ListView songs = openMusicList(activity, 0);
	// Row 0 starts checked.
	assertEquals(0, songs.getCheckedItemPosition());
	// Checking row 1, then OK, loads Ode to Joy with 15 notes.
	songs.performItemClick(null, 1, 1);
	clickDialog(DialogInterface.BUTTON_POSITIVE);
	assertEquals("Ode to Joy", activity.playView.music);
	assertEquals(15, activity.playView.noteCount);
    }

    /** Format 1: tempo track; sysex, a chord on channel 1 (running status), C2; a later note on channel 0. */
    private static final int[] MIDI = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 2, 0, 240,
	'M', 'T', 'r', 'k', 0, 0, 0, 11, 0, 0xFF, 0x51, 3, 7, 0xA1, 0x20, 0, 0xFF, 0x2F, 0,
	'M', 'T', 'r', 'k', 0, 0, 0, 38, 0, 0xF0, 2, 0x7E, 0xF7, 0, 0x91, 64, 90, 0, 67, 90, 0x81, 0x70, 0x81, 64, 0,
	0, 67, 0, 0, 0x91, 36, 90, 0x83, 0x60, 36, 0, 0, 0x90, 74, 90, 60, 74, 0, 0, 0xFF, 0x2F, 0 };

    @Test
    public void musicFilesAreListedReadAsMidiOrShowAnError() throws Exception {
	final MainActivity activity = start();
	// With no files the list is empty; OK finds no checked row, so Twinkle's 14 notes stay.
	assertEquals(0, openMusicList(activity, 1).getCount());
	clickDialog(DialogInterface.BUTTON_POSITIVE);
	assertEquals(14, activity.playView.noteCount);
	new File(MainActivity.musicDirectory).mkdirs();
	try (FileOutputStream out = new FileOutputStream(MainActivity.musicDirectory + "a.mid")) {
	    // Each int is written as one byte.
	    for (int b : MIDI) {
		out.write(b);
	    }
	}
	Files.write(new File(MainActivity.musicDirectory, "c.mid").toPath(), "not MIDI".getBytes());
	Files.write(new File(MainActivity.musicDirectory, "notes.txt").toPath(), "C D E".getBytes());
	final ListView files = openMusicList(activity, 1);
	// Only the two .mid files are listed, not notes.txt.
	assertEquals(2, files.getCount());
	files.performItemClick(null, 0, 0);
	clickDialog(DialogInterface.BUTTON_POSITIVE);
	assertEquals("a.mid", activity.playView.music);
	// division 240 from the header; format 1 with two tracks.
	assertEquals(240, activity.playView.ticksPerBeat);
	assertEquals(2, activity.playView.noteCount);
	final NoteEvent first = activity.playView.noteSequence.events.get(0);
	final NoteEvent second = activity.playView.noteSequence.events.get(1);
	// Trace: G4 (67) beats E4 (64) in the chord, tick 0 to 240, key 7; C2 (36) folds to key 0 and
	// runs from 240 with no rest to 720, length 480; the channel 0 note is dropped.
	assertEquals("7 0 240 0 0 480", first.key + " " + first.delta + " " + first.length + " " + second.key + " " + second.delta + " " + second.length);
	openMusicList(activity, 1).performItemClick(null, 1, 1);
	clickDialog(DialogInterface.BUTTON_POSITIVE);
	// c.mid's text fails the 'MThd' check.
	assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("no MIDI header"));
	// That dialog's OK finishes the activity.
	clickDialog(DialogInterface.BUTTON_POSITIVE);
	assertTrue(activity.isFinishing());
    }
}
