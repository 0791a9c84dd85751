/*
 * Main screen of the piano app: it hosts a PlayView, gives each navigation-bar button its own
 * listener object and restores the saved keyboard width ratio. Once both network permissions are
 * confirmed, it picks a banner size from the screen and requests an ad. Lifecycle callbacks
 * forward pause, resume and stop to the PlayView, and onStop blocks until the playback thread
 * ends. showSelectDialog builds the tempo, music-type, built-in music and MIDI-file pickers, the
 * volume keys step the music stream directly, and onPlaybackFinished hands completion back to the
 * UI thread.
 */
package com.veltebex.android.pianostarneolite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.veltebex.android.ui.NaviBarImageButton;
import com.veltebex.android.ui.NaviBarImageToggleButton;
import com.veltebex.android.ui.ads.AdsView;

public class MainActivity extends Activity implements AdListener {
    /**
     * Banner height: taken from AdsView.getAdHeight() in onCreate and overwritten with 90 when the
     * large banner is chosen.
     */
    private int adHeight;

    /**
     * Stays null when either permission check in onCreate fails, which is why onDestroy, onRestart
     * and onStop test it before use.
     */
    AdView adView;
    boolean adLoaded = false;

    private final String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Static, assigned in onCreate and read when the MIDI file dialog lists the folder.
     */
    protected static String musicDirectory;
    private final String midiExtension = ".mid";

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * worker threads run on the main thread.
     */
    protected final Handler uiHandler = new Handler();

    int selectedIndex;
    PlayView playView;
    /**
     * Sorted MIDI file names, rebuilt each time dialog type 13 opens; positions in that dialog's
     * list index this array because its adapter is built from it.
     */
    String[] musicFiles;
    private ProgressDialog loadingDialog;
    NaviBarImageButton playButton;
    NaviBarImageButton autoPlayButton;

    private final int tempoMax = 240;
    private static final int tempoBase = 40;

    private boolean isActive = true;
    private boolean isRunning = true;
    private boolean isReady = true;

    /** Converts a tempo seek bar position to a tempo value. */
    static int progressToTempo(int progress) {
	// Each seek bar step adds 10 to the base of 40, so progress 0 gives 40 and progress 8 gives
	// 120. showSelectDialog applies the inverse (tempo - 40) / 10, which truncates, so a tempo of
	// 125 starts the bar at 8.
	return progress * 10 + tempoBase;
    }

    /**
     * Show dialog when permission error
     */
    private void showPermissionError() {
	// Made non-cancelable below, so back or an outside touch cannot close it; only the OK button,
	// handled by PermissionErrorOkListener, does.
	AlertDialog alert = new AlertDialog.Builder(this)
	.setTitle(R.string.error_dialog_title)
	.setMessage(R.string.unjust_permission_error)
	.setPositiveButton(R.string.dialog_ok, new PermissionErrorOkListener(this))
	.setIcon(android.R.drawable.ic_dialog_alert)
	.create();
	alert.setCancelable(false);
	alert.show();
    }

    /* (non-Javadoc)
     * @see com.google.ads.AdListener#a()
     */
    public final void a() {
	// Records a successful load and reports it through messageHandler; the message carries only
	// the two Bundle flags, both true here, and no what code.
	this.adLoaded = true;
	Message msg = new Message();
	Bundle b = new Bundle();
	b.putBoolean("isGetSuccess", true);
	b.putBoolean("isTopAds", true);
	msg.setData(b);
	this.messageHandler.sendMessage(msg);
    }

    /* (non-Javadoc)
     * @see com.google.ads.AdListener#b()
     */
    public final void b() {
	// Same report as a() but with both flags false, and adLoaded is left unchanged.
	Message msg = new Message();
	Bundle b = new Bundle();
	b.putBoolean("isGetSuccess", false);
	b.putBoolean("isTopAds", false);
	msg.setData(b);
	messageHandler.sendMessage(msg);
    }

    /* (non-Javadoc)
     * @see com.google.ads.AdListener#c()
     */
    public final void c() { ; }

    /* (non-Javadoc)
     * @see com.google.ads.AdListener#d()
     */
    public final void d() { ; }

    /* (non-Javadoc)
     * @see com.google.ads.AdListener#e()
     */
    public final void e() { ; }

    private Handler messageHandler = new AdMessageHandler(this);

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// adView is null when permissions were refused; otherwise it is dropped after its a() call.
	if (adView != null) {
	    adView.a();
	    adView = null;
	}
	playView.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	AudioManager manager;
	int volume;
	int max;
	// Volume keys change the music stream directly, one step per press, and return true so the key
	// gets no further default handling.
	switch(keyCode) {
	case KeyEvent.KEYCODE_VOLUME_DOWN:
	    manager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	    // Clamps at 0, so pressing down at volume 0 keeps it at 0.
	    volume = (manager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1 < 0)	? 0 : manager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
	    manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
	    return true;
	case KeyEvent.KEYCODE_VOLUME_UP:
	    manager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	    max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    // Clamps at the stream maximum: with max 15 and current 15 the volume stays 15.
	    volume = (manager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1 > max)	? max : manager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
	    manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
	    return true;
	default:
	    return super.onKeyDown(keyCode, event);
	}
    }

    @Override
    protected void onPause() {
	this.playView.pause();
	super.onPause();
    }

    @Override
    protected void onRestart() {
	super.onRestart();
	if (adView != null) {
	    if (adView.getVisibility() != View.GONE) {
		// A fresh ad request is sent only when the banner is not hidden as GONE.
		adView.a(new AdRequest());
	    }
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	this.playView.resume(this);
    }

    @Override
    protected void onStop() {
	super.onStop();
	// Playback is stopped before the join below, which waits for the play thread to end.
	playView.stop();
	if (adView != null) {
	    adView.a();
	}
	if (playView.playThread != null) {
	    boolean retry = true;
	    // Any Throwable from join, such as an interruption, is swallowed and the join retried, so
	    // onStop returns only after the thread has ended.
	    while(retry) {
		try {
		    playView.playThread.join();
		    retry = false;
		} catch (Throwable e) { ; }
	    }
	    playView.playThread = null;
	}
    }

    protected final void saveKeyboardRatio() {
	// Same private "stores" file and key that onCreate reads; commit writes synchronously before
	// returning.
	SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("stores", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = prefs.edit();
	editor.putFloat("keyboard_ratio_w", this.playView.getKeyboardRatioW());
	editor.commit();
    }

    protected final void onPlaybackFinished() {
	// Called from the playback thread by PlaybackRunnable; posting to uiHandler moves the
	// follow-up work onto the main thread.
	this.uiHandler.post(new PlaybackFinishedRunnable(this));
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.main);

	this.playView = (PlayView)this.findViewById(R.id.PlayView);
	final NaviBarImageToggleButton ratioWButton = (NaviBarImageToggleButton)this.findViewById(R.id.ratio_w_button);
	ratioWButton.setOnClickListener(new RatioWButtonClickListener(this, ratioWButton));
	final NaviBarImageButton helpButton = (NaviBarImageButton)this.findViewById(R.id.help_button);
	helpButton.setOnClickListener(new HelpButtonClickListener(this));
	// Fixed folder under external storage that the MIDI file dialog scans.
	musicDirectory = storageDir + "/appmaker.example/PianoStar/musics/";
	final Resources res = this.getResources();
	this.playButton = (NaviBarImageButton)this.findViewById(R.id.play_button);
	final NaviBarImageButton stopButton = (NaviBarImageButton)this.findViewById(R.id.stop_button);
	this.autoPlayButton = (NaviBarImageButton)this.findViewById(R.id.auto_play_button);
	final NaviBarImageButton tempoButton = (NaviBarImageButton)this.findViewById(R.id.tempo_button);
	final NaviBarImageButton musicButton = (NaviBarImageButton)this.findViewById(R.id.music_button);
	final NaviBarImageButton settingsButton = (NaviBarImageButton)this.findViewById(R.id.settings_button);
	this.playButton.setOnClickListener(new PlayButtonClickListener(this, res));
	stopButton.setOnClickListener(new StopButtonClickListener(this));
	this.autoPlayButton.setOnClickListener(new AutoPlayButtonClickListener(this, res));
	tempoButton.setOnClickListener(new TempoButtonClickListener(this));
	musicButton.setOnClickListener(new MusicButtonClickListener(this));
	settingsButton.setOnClickListener(new SettingsButtonClickListener(this));
	final SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("stores", Context.MODE_PRIVATE);
	// 0 when never saved; the ratio button shows as checked only for a non-zero ratio.
	final float keyboardRatioW = prefs.getFloat("keyboard_ratio_w", 0);
	playView.setKeyboardRatioW(keyboardRatioW);
	ratioWButton.setChecked(keyboardRatioW != 0);

	final PackageManager pm = this.getApplicationContext().getPackageManager();
	// A missing INTERNET or ACCESS_NETWORK_STATE permission shows the error dialog and skips all
	// ad setup and the keep-screen-on flag, leaving adView null.
	if (pm.checkPermission(android.Manifest.permission.INTERNET, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
	    showPermissionError();
	} else if (pm.checkPermission(android.Manifest.permission.ACCESS_NETWORK_STATE, this.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
	    showPermissionError();
	} else {
	    AdsView adsView = (AdsView)this.findViewById(R.id.adsview1);
	    adHeight = adsView.getAdHeight();
	    LinearLayout adsLayout = (LinearLayout)this.findViewById(R.id.ads_top_linearlayout);
	    DisplayMetrics metrics = this.getResources().getDisplayMetrics();
	    Configuration config = this.getResources().getConfiguration();
	    int orientationWidth = metrics.widthPixels;
	    int orientationHeight = metrics.heightPixels;
	    // In any orientation other than portrait the two values are swapped, so orientationHeight
	    // takes the width in pixels.
	    if (config.orientation != Configuration.ORIENTATION_PORTRAIT) {
		orientationWidth = metrics.heightPixels;
		orientationHeight = metrics.widthPixels;
	    }
	    final int adType;
	    // 728 and 468 are scaled by display density, so at density 2.0 the large threshold is 1456
	    // px and the medium one 936 px; both the width and the height must reach a threshold.
	    final int largeAdThreshold = Math.round(728 * metrics.density);
	    // Example: 1200 x 1920 px at density 1.5 gives thresholds 1092 and 702; both sides reach
	    // 1092, so type 3 is used and adHeight becomes 90.
	    if (metrics.widthPixels >= largeAdThreshold && metrics.heightPixels >= largeAdThreshold) {
		adType = 3;
		adHeight = 90;
		adsView.setDisplaySize(metrics.widthPixels, orientationHeight);
	    } else {
		adsView.setDisplayHeight(orientationHeight);
		final int mediumAdThreshold = Math.round(468 * metrics.density);
		if (metrics.widthPixels >= mediumAdThreshold && metrics.heightPixels >= mediumAdThreshold) {
		    adType = 2;
		} else {
		    adType = 0;
		}
	    }

	    switch(adType) {
	    case 3:
		adView = new AdView(this, AdSize.d, "YOUR_PUBLISHER_ID");
		break;
	    case 2:
		adView = new AdView(this, AdSize.c, "YOUR_PUBLISHER_ID");
		break;
	    default:
		adView = new AdView(this, AdSize.a, "YOUR_PUBLISHER_ID");
	    }
	    adsLayout.addView(adView);
	    adView.a(this);
	    adView.a(new AdRequest());
	    // Keeps the screen on, but only on this path, where both permissions were granted.
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
    }

    protected final void showLoading() {
	// Any failure while building or showing the dialog is swallowed, so the caller continues
	// without a loading indicator.
	try {
	    loadingDialog = new ProgressDialog(this);
	    loadingDialog.setMessage(this.getString(R.string.now_loading));
	    loadingDialog.setIndeterminate(true);
	    loadingDialog.setCancelable(true);
	    loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
	    loadingDialog.show();
	} catch (Throwable e) { ; }
    }

    protected final void dismissLoading() {
	try {
	    // Tolerates a null or already dismissed dialog: any Throwable is ignored and the field is
	    // cleared either way.
	    loadingDialog.dismiss();
	} catch (Throwable e) { ; }
	this.loadingDialog = null;
    }

    protected final void showSelectDialog(int dialogType) {
	// 10 opens the tempo picker, 11 the music type list, 12 the built-in music list and 13 the
	// MIDI file list; any other value does nothing.
	switch (dialogType) {
	case 10:
	    final View tempoDialogView = LayoutInflater.from(this).inflate(R.layout.tempo_dialog, null);
	    final TextView text = (TextView)tempoDialogView.findViewById(R.id.text_tempo_value);
	    SeekBar seek = (SeekBar)tempoDialogView.findViewById(R.id.seekbar_tempo);
	    // The label and bar start at the current tempo, with the bar at the inverse of
	    // progressToTempo; for example, tempo 100 gives progress 6.
	    text.setText(String.valueOf(playView.tempo));
	    seek.setProgress((playView.tempo - tempoBase) / 10);
	    AlertDialog tempoDialog = new AlertDialog.Builder(this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle(this.getText(R.string.tempo_title))
	    .setView(tempoDialogView)
	    .setCancelable(true)
	    .setPositiveButton(this.getText(R.string.dialog_ok), new TempoOkListener(this, seek))
	    .setNegativeButton(this.getText(R.string.dialog_cancel), new TempoCancelListener(this))
	    .create();
	    seek.setOnSeekBarChangeListener(new TempoSeekBarListener(this, text));
	    tempoDialog.show();
	    break;
	case 11:
	    final View musicTypeSelectView = LayoutInflater.from(this).inflate(R.layout.nochoice_select_dialog, null);
	    final ListView musicTypeList = (ListView)musicTypeSelectView.findViewById(R.id.list_nochoice);
	    final AlertDialog musicTypeDialog = new AlertDialog.Builder(this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle(this.getText(R.string.music_type_select_dialog_title))
	    .setView(musicTypeSelectView)
	    .setCancelable(true)
	    .setNegativeButton(this.getText(R.string.dialog_cancel), new MusicTypeCancelListener(this))
	    .create();
	    final String[] typeList = this.getResources().getStringArray(R.array.music_type_list);
	    musicTypeList.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, typeList));
	    musicTypeList.setOnItemClickListener(new MusicTypeItemClickListener(this, musicTypeDialog));
	    musicTypeDialog.show();
	    break;
	case 12:
	    final View musicSelectView = LayoutInflater.from(this).inflate(R.layout.singlechoice_select_dialog, null);
	    final ListView musicList = (ListView)musicSelectView.findViewById(R.id.list_singlechoice);
	    final AlertDialog musicSelectDialog = new AlertDialog.Builder(this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle(this.getText(R.string.music_select_dialog_title))
	    .setView(musicSelectView)
	    .setCancelable(true)
	    .setPositiveButton(this.getText(R.string.dialog_ok), new MusicSelectOkListener(this, musicList))
	    .setNegativeButton(this.getText(R.string.dialog_cancel), new MusicSelectCancelListener(this))
	    .create();
	    final String[] list = this.getResources().getStringArray(R.array.music_list);
	    musicList.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_single_choice, list));
	    musicList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    // The dialog opens with the current music checked and scrolled into view; setItemChecked
	    // runs only when the check differs.
	    selectedIndex = playView.musicIndex;
	    if (musicList.getCheckedItemPosition() != selectedIndex) {
		musicList.setItemChecked(selectedIndex, true);
	    }
	    musicList.setSelection(selectedIndex);
	    musicSelectDialog.show();
	    break;
	case 13:
	    final View musicFileSelectView = LayoutInflater.from(this).inflate(R.layout.singlechoice_select_dialog, null);
	    final ListView musicFileList = (ListView)musicFileSelectView.findViewById(R.id.list_singlechoice);
	    final AlertDialog musicFileSelectDialog = new AlertDialog.Builder(this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle(this.getText(R.string.music_file_select_dialog_title))
	    .setView(musicFileSelectView)
	    .setCancelable(true)
	    .setPositiveButton(this.getText(R.string.dialog_ok), new MusicFileSelectOkListener(this, musicFileList))
	    .setNegativeButton(this.getText(R.string.dialog_cancel), new MusicFileSelectCancelListener(this))
	    .create();
	    final ArrayList<String> midiFiles = new ArrayList<String>();
	    // File.list returns null when the folder is missing or unreadable, and the loop guard then
	    // leaves the list empty.
	    final String[] names = new File(musicDirectory).list();
	    for (int i = 0; names != null && i < names.length; i++) {
		// The match ignores case, so "Song.MID" and "song.mid" are both listed; the sort then
		// orders names by char value, putting upper-case initials first.
		if (names[i].toLowerCase().endsWith(midiExtension)) {
		    midiFiles.add(names[i]);
		}
	    }
	    Collections.sort(midiFiles);
	    musicFiles = midiFiles.toArray(new String[0]);
	    musicFileList.setAdapter(new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_single_choice, musicFiles));
	    musicFileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	    // Falls back to position 0 when no file is current or the current name is not in the
	    // folder.
	    int index = 0;
	    if (playView.musicFileName != null) {
		for (int i = 0; i < musicFiles.length; i++) {
		    if (musicFiles[i].equals(playView.musicFileName)) {
			index = i;
			break;
		    }
		}
	    }
	    if (musicFileList.getCheckedItemPosition() != index) {
		musicFileList.setItemChecked(index, true);
	    }
	    musicFileList.setSelection(index);
	    musicFileSelectDialog.show();
	    break;
	default: break;
	}
    }
}
