/*
 * Keeps one MediaPlayer and four audio effects (equalizer, bass boost, virtualizer and preset
 * reverb) in static fields, so every instance of the class sees the same objects.
 * createMediaPlayer or getMediaPlayer must run first. Each effect getter then reads the player's
 * audio session and builds its effect on that session through the matching setNew method, reusing
 * the effect while the session stays the same. releaseMediaPlayer frees the player and all four
 * effects together.
 */
package com.dravenor.proMusicPlayerCus;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.widget.Toast;

import com.dravenor.pro.music.player.R;

public class MediaPlayerCentral {

    /**
     * Static, so a player made through one instance is the one every other instance returns.
     */
    private static MediaPlayer mediaPlayerC; 
    private static Equalizer equalizer;
    private static BassBoost bassBoost;
    private static Virtualizer audioVirtualizer;
    private static PresetReverb reverb3d;
    /**
     * Session each effect was last built for; it stays 0 until that effect's getter first runs, so
     * a first call on a session other than 0 creates the effect.
     */
    private static int equaliserSessionID = 0;
    private static int bassBoostSessionID = 0;
    private static int virtualizerSessionID = 0;
    private static int reverbSessionID = 0;

	public MediaPlayer createMediaPlayer(Context context){
		// Releases the old shared player before replacing it.
		if(mediaPlayerC != null) mediaPlayerC.release();
		mediaPlayerC = new MediaPlayer();
		return mediaPlayerC;
	}
	
	/**
	 * Unlike createMediaPlayer, this keeps an existing player; a new one is made only when none
	 * exists, as at start or after releaseMediaPlayer.
	 */
	public MediaPlayer getMediaPlayer(Context context){
		if(mediaPlayerC == null){
			mediaPlayerC = new MediaPlayer();
		}
		return mediaPlayerC;
	}
	
	public void releaseMediaPlayer(){
		if(mediaPlayerC != null){
			mediaPlayerC.release();
			mediaPlayerC = null;
		}
		
		// Effects are released and set to null along with the player, so the getters rebuild them
		// next time even if the new session number matches the stored one.
		if(equalizer != null){
		equalizer.release();
		equalizer =null;
		}
		if(bassBoost != null){
		bassBoost.release();
		bassBoost =null;
		}
		if(audioVirtualizer != null){
		audioVirtualizer.release();
		audioVirtualizer =null;
		}
		if(reverb3d != null){
		reverb3d.release();
		reverb3d =null;
		}
	}

	public Equalizer getEqualiser(Context context){
		// Each effect getter keeps the session its own effect was made for, so each one replaces
		// its effect after a session change, whichever runs first. The player must exist before
		// any getter is called.
		if(equaliserSessionID != mediaPlayerC.getAudioSessionId()){
			if(equalizer != null){
				equalizer.release();
			}
			equalizer = setNewEqualizer(context,mediaPlayerC.getAudioSessionId());
		}else{
			// Same session but no effect, as after a failed creation or releaseMediaPlayer, so
			// building is tried again.
			if(equalizer == null ){
				equalizer = setNewEqualizer(context,mediaPlayerC.getAudioSessionId());
			}
		}
		// Stored even when creation failed, so the retry goes through the null check above.
		equaliserSessionID = mediaPlayerC.getAudioSessionId();
		return equalizer;
	}
	
	/**
	 * Passes priority 0 to the effect constructor; on any RuntimeException a Toast reports the
	 * failure and null is returned, so callers must check for null.
	 */
	public Equalizer setNewEqualizer(Context context,int sessionToAttach){
		Equalizer equalizerT = null;
		try {
			equalizerT = new Equalizer(0, sessionToAttach);										
			} catch (IllegalStateException e) {
						Toast.makeText(context, R.string.eq_not_init,Toast.LENGTH_LONG).show();
			} catch (IllegalArgumentException e) {
						Toast.makeText(context, R.string.eq_not_found,Toast.LENGTH_LONG).show();
			} catch (UnsupportedOperationException e) {
						Toast.makeText(context, R.string.effect_not_load,Toast.LENGTH_LONG).show();
			} catch (RuntimeException e) {
						Toast.makeText(context, R.string.effect_not_load,Toast.LENGTH_LONG).show();
			}
				return equalizerT;
	}
	
	/**
	 * Same session-tracking pattern as getEqualiser, with its own stored session ID.
	 */
	public BassBoost getBassBoost(Context context){
		if(bassBoostSessionID != mediaPlayerC.getAudioSessionId()){
			if(bassBoost != null){
				bassBoost.release();
			}
			bassBoost = setNewBassBoost(context,mediaPlayerC.getAudioSessionId());
		}else{
			if(bassBoost == null ){
				bassBoost = setNewBassBoost(context,mediaPlayerC.getAudioSessionId());
			}	
		}
		bassBoostSessionID = mediaPlayerC.getAudioSessionId();
		return bassBoost;
	}
	
	public BassBoost setNewBassBoost(Context context,int sessionID){
		BassBoost bBoost = null;
		 try {
			 bBoost= new BassBoost(0, sessionID);															
			} catch (IllegalStateException e) {
						Toast.makeText(context, R.string.bb_not_init,Toast.LENGTH_LONG).show();
			} catch (IllegalArgumentException e) {
						Toast.makeText(context, R.string.bb_not_found,Toast.LENGTH_LONG).show();
			} catch (UnsupportedOperationException e) {
						Toast.makeText(context, R.string.effect_not_load,Toast.LENGTH_LONG).show();
			} catch (RuntimeException e) {
						Toast.makeText(context, R.string.effect_not_load,Toast.LENGTH_LONG).show();
			}
				return bBoost;
	}
	
	/**
	 * Same session-tracking pattern, for the virtualizer.
	 */
	public Virtualizer getAudioVirtualizer(Context context){
		if(virtualizerSessionID != mediaPlayerC.getAudioSessionId()){
			if(audioVirtualizer != null){
				audioVirtualizer.release();
			}
			audioVirtualizer = setNewAudioVirtualizer(context,mediaPlayerC.getAudioSessionId());
		}else{
			if(audioVirtualizer == null ){
				audioVirtualizer = setNewAudioVirtualizer(context,mediaPlayerC.getAudioSessionId());
			}	
		}
		virtualizerSessionID = mediaPlayerC.getAudioSessionId();
		return audioVirtualizer;
	}
	
	public Virtualizer setNewAudioVirtualizer(Context context,int sessionID){
		Virtualizer avirtualizer = null;
		 try {
			 avirtualizer= new Virtualizer(0, sessionID);															
			} catch (IllegalStateException e) {
						Toast.makeText(context, R.string.bb_not_init,Toast.LENGTH_LONG).show();
			} catch (IllegalArgumentException e) {
						Toast.makeText(context, R.string.bb_not_found,Toast.LENGTH_LONG).show();
			} catch (UnsupportedOperationException e) {
						Toast.makeText(context, R.string.effect_not_load,Toast.LENGTH_LONG).show();
			} catch (RuntimeException e) {
						Toast.makeText(context, R.string.effect_not_load,Toast.LENGTH_LONG).show();
			}
				return avirtualizer;
	}
	
	
	/**
	 * Same session-tracking pattern, for the preset reverb.
	 */
	public PresetReverb getReverb3d(Context context){
		if(reverbSessionID != mediaPlayerC.getAudioSessionId()){
			if(reverb3d != null){
				reverb3d.release();
			}
			reverb3d = setNewReverb3d(context,mediaPlayerC.getAudioSessionId());
		}else{
			if(reverb3d == null ){
				reverb3d = setNewReverb3d(context,mediaPlayerC.getAudioSessionId());
			}	
		}
		reverbSessionID = mediaPlayerC.getAudioSessionId();
		return reverb3d;
	}
	
	public PresetReverb setNewReverb3d(Context context,int sessionID){
		PresetReverb preset = null;
		 try {
			 preset= new PresetReverb(0, sessionID);															
			} catch (IllegalStateException e) {
						Toast.makeText(context, R.string.bb_not_init,Toast.LENGTH_LONG).show();
			} catch (IllegalArgumentException e) {
						Toast.makeText(context, R.string.bb_not_found,Toast.LENGTH_LONG).show();
			} catch (UnsupportedOperationException e) {
						Toast.makeText(context, R.string.effect_not_load,Toast.LENGTH_LONG).show();
			} catch (RuntimeException e) {
						Toast.makeText(context, R.string.effect_not_load,Toast.LENGTH_LONG).show();
			}
		 return preset;
	}
}
