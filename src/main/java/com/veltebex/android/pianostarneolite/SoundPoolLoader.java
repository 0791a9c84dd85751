/*
 * Background job that prepares PlayView for playing, writing its fields directly. It either
 * refreshes the score style setting or rebuilds the SoundPool with fourteen piano samples. It then
 * loads the first built-in piece if none is loaded, clears pressed keys and active notes, resets
 * playback, and finally dismisses MainActivity's loading dialog. A sample loading failure is
 * reported through soundErrorHandler.
 */
package com.veltebex.android.pianostarneolite;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

final class SoundPoolLoader implements Runnable {
    final PlayView playView;
    private final MainActivity activity;

    SoundPoolLoader(PlayView playView, MainActivity activity) {
	this.playView = playView;
	this.activity = activity;
    }

    @Override
    public final void run() {
	playView.soundLoadFailed = false;
	boolean reload = true;
	Context context = playView.getContext();
	try {
	    // Without a reload request only the score style is re-read (default true), and only when
	    // it is not fixed; a pool is still built if none exists.
	    if (!playView.soundReloadRequired) {
		if (!playView.scoreStyleFixed) {
		    final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		    playView.scoreStyle = sharedPrefs.getBoolean(context.getString(R.string.setting_check_scorestyle_key), true);
		}
		reload = false;
	    }
	    if (reload || playView.soundPool == null) {
		playView.stopSounds();
		playView.releaseSoundPool();
		// Up to 14 simultaneous streams, one per sample, on the music stream that the activities'
		// volume keys control.
		playView.soundPool = new SoundPool(14, AudioManager.STREAM_MUSIC, 0);
		try {
		    // soundIds[0] to [13] hold the samples in the order of their resource names, from C4
		    // up to C#5, all with load priority 1.
		    playView.soundIds[0] = playView.soundPool.load(context, R.raw.grandpiano_c4, 1);
		    playView.soundIds[1] = playView.soundPool.load(context, R.raw.grandpiano_cs4, 1);
		    playView.soundIds[2] = playView.soundPool.load(context, R.raw.grandpiano_d4, 1);
		    playView.soundIds[3] = playView.soundPool.load(context, R.raw.grandpiano_ds4, 1);
		    playView.soundIds[4] = playView.soundPool.load(context, R.raw.grandpiano_e4, 1);
		    playView.soundIds[5] = playView.soundPool.load(context, R.raw.grandpiano_f4, 1);
		    playView.soundIds[6] = playView.soundPool.load(context, R.raw.grandpiano_fs4, 1);
		    playView.soundIds[7] = playView.soundPool.load(context, R.raw.grandpiano_g4, 1);
		    playView.soundIds[8] = playView.soundPool.load(context, R.raw.grandpiano_gs4, 1);
		    playView.soundIds[9] = playView.soundPool.load(context, R.raw.grandpiano_a4, 1);
		    playView.soundIds[10] = playView.soundPool.load(context, R.raw.grandpiano_as4, 1);
		    playView.soundIds[11] = playView.soundPool.load(context, R.raw.grandpiano_b4, 1);
		    playView.soundIds[12] = playView.soundPool.load(context, R.raw.grandpiano_c5, 1);
		    playView.soundIds[13] = playView.soundPool.load(context, R.raw.grandpiano_cs5, 1);
		    if (playView.soundPool == null) {
			return;
		    }
		} catch(Throwable e) {
		    // A failure is logged, flagged in soundLoadFailed and turned into an empty message
		    // whose handler shows the error dialog.
		    Log.e(this.getClass().getName(), "Exception occurred", e);
		    playView.soundLoadFailed = true;
		    playView.soundErrorHandler.sendMessage(new Message());
		}
	    }
	    if (playView.music == null) {
		playView.musicIndex = 0;
		playView.loadMusic(playView.musicIndex);
	    }
	    // Clears pressed-key flags and active notes so no key state survives from before this
	    // load.
	    for (int i = 0; i < playView.keyPressed.length; i++) {
		playView.keyPressed[i] = false;
	    }
	    playView.activeNotes.clear();
	    playView.resetPlayback();
	}
	finally {
	    // returning here also discards any exception thrown above
	    if (playView.soundPool == null) {
		return;
	    }
	    // When a pool exists, the loading dialog is dismissed and the loading flag cleared even if
	    // a step above threw.
	    this.activity.dismissLoading();
	    playView.loading = false;
	    if (playView.soundPool == null) {
		this.activity.finish();
		return;
	    }
	    playView.postInvalidate();
	}
    }
}
