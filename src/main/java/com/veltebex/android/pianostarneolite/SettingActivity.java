/*
 * Settings screen built from the R.xml.setting preference resource. As in MainActivity, the volume
 * keys step the music stream up or down by one and show the system volume panel.
 */
package com.veltebex.android.pianostarneolite;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

public class SettingActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.addPreferencesFromResource(R.xml.setting);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	AudioManager manager;
	int volume;
	int max;
	switch(keyCode) {
	case KeyEvent.KEYCODE_VOLUME_DOWN:
	    manager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	    // Down stops at 0 and up at getStreamMaxVolume; returning true keeps the key from reaching
	    // default handling.
	    volume = (manager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1 < 0)	? 0 : manager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1;
	    manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
	    return true;
	case KeyEvent.KEYCODE_VOLUME_UP:
	    manager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
	    max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    volume = (manager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1 > max)	? max : manager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1;
	    manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
	    return true;
	// Every other key goes to PreferenceActivity's own handling.
	default: return super.onKeyDown(keyCode, event);
	}
    }
}
