/*
 * Receives media button broadcasts and forwards each key press to the player service. It also
 * registers or unregisters this receiver with the audio manager. Only ACTION_DOWN events act, so a
 * press and its release trigger one command, not two.
 */
package com.dravenor.proMusicPlayer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RemoteControlClient;
import android.os.Build;
import android.view.KeyEvent;

public class RemoteControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			// A NullPointerException, such as one from a broadcast with no key event, is swallowed
			// and that press is dropped.
			try {
				KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				// Play/pause, headset hook and play all map to the same receiveMediaPlay call.
				// Fast forward, rewind, next and previous each have their own call, and any other
				// key is ignored.
				if (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
					ProMusicPlayerMainService.get(null).receiveMediaPlay();
			        
				} else if (KeyEvent.KEYCODE_HEADSETHOOK == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
					ProMusicPlayerMainService.get(null).receiveMediaPlay();
										
				} else if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
					ProMusicPlayerMainService.get(null).receiveMediaPlay();
					
				} else if (KeyEvent.KEYCODE_MEDIA_FAST_FORWARD == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
					ProMusicPlayerMainService.get(null).receiveMediaFastForward();
					
				} else if (KeyEvent.KEYCODE_MEDIA_REWIND == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
					ProMusicPlayerMainService.get(null).receiveMediaRewind();
					
				} else if (KeyEvent.KEYCODE_MEDIA_NEXT == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
					ProMusicPlayerMainService.get(null).receiveMediaNext();
					
				} else if (KeyEvent.KEYCODE_MEDIA_PREVIOUS == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
					ProMusicPlayerMainService.get(null).receiveMediaPrevious();
					
				}
			} catch (NullPointerException e) {
			}
		}
	}

	public void registerMediaButton(Context context){
	    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    // The receiver is registered by component name, so the system targets this class by name
	    // rather than this object.
	    am.registerMediaButtonEventReceiver(new ComponentName(context.getPackageName(), RemoteControlReceiver.class.getName()));
	}

	@SuppressLint("NewApi")
	public void unregisterMediaButton(String packageName,AudioManager am,RemoteControlClient r){
	     am.unregisterMediaButtonEventReceiver(new ComponentName(packageName, RemoteControlReceiver.class.getName()));
	     // unregisterRemoteControlClient needs API 14, hence the version check; the button
	     // receiver is always unregistered first.
	     if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	         am.unregisterRemoteControlClient(r);
	}
}
