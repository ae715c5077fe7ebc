/*
 * Wraps one MediaPlayer built from a raw resource named after the lowercased file name without
 * folder or extension. Create must succeed before any other method, as each calls the player it
 * creates; Clean releases that player.
 */
package com.weldania.oal;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class OalMusicResource {
	private MediaPlayer mediaPlayer;
	private String packageName;
	private Context context;
	private Resources res;

	public OalMusicResource(Context context, Resources res, String packageName)
	{
		this.context = context;
		this.res = res;
		this.packageName = packageName;
	}
	
	public boolean Create(String audioName, boolean loop, float volume) {
		boolean b = false;
		
		int dotIndex = audioName.lastIndexOf(".");
		int slashIndex = audioName.lastIndexOf("/");
		String pureFileName = audioName.toLowerCase();
		
		// Same stripping as the sound-effect loader, so "music/Theme.mp3" resolves to the raw
		// resource "theme".
		if(dotIndex > slashIndex && slashIndex > -1)
		{
			pureFileName = audioName.substring(slashIndex + 1, dotIndex).toLowerCase();
		}
		else if(slashIndex > -1)
		{
			pureFileName = audioName.substring(slashIndex + 1, audioName.length()).toLowerCase();
		}
		else if(dotIndex > -1)
		{
			pureFileName = audioName.substring(0, dotIndex).toLowerCase();
		}
		
		int id = res.getIdentifier(pureFileName, "raw", packageName);
		// MediaPlayer.create returns null when no player can be built, the only failure Create
		// reports; loop and volume are applied only on success.
		mediaPlayer = MediaPlayer.create(context, id);
		if(mediaPlayer != null)
		{
			SetLoop(loop);
			SetVolume(volume);
			b = true;
		}
		return b;
	}

	public void Play() {
		mediaPlayer.start();
	}

	public void Stop() {
		mediaPlayer.stop();
		
		try {
			// A stopped MediaPlayer must be prepared again before start works, so Stop re-prepares
			// it; errors are only printed.
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void Pause() {
		mediaPlayer.pause();				
	}

	public void SetLoop(boolean b) {
		mediaPlayer.setLooping(b);
	}

	public void SetVolume(float volume) {
		AudioManager aMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = aMgr.getStreamVolume(AudioManager.STREAM_MUSIC); 
	    float streamVolumeMax = aMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
	    // Uses the music stream's level at this moment; later system volume changes apply only
	    // when SetVolume runs again.
	    float v = streamVolumeCurrent / streamVolumeMax; 
	    v *= volume;
	    
		mediaPlayer.setVolume(v, v);
	}

	public boolean IsPlaying() {
		return mediaPlayer.isPlaying();
	}
	
	public void Clean()
	{
		mediaPlayer.release();
	}

}
