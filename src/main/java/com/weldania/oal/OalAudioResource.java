/*
 * Loads one raw resource into its own single-stream SoundPool and plays it at a volume scaled by
 * the current music-stream level. Create must run before Play, Stop, Pause or Clean, since it
 * builds the pool and the sound id they use, and Clean releases that pool.
 */
package com.weldania.oal;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;

public class OalAudioResource {
	private SoundPool soundPool;	
	private int loop = 0;
	private float volume = 1.0f;
	private boolean isPlaying = false;
	private String packageName;
	private Context context;
	private Resources res;
	private int soundId = 1;
	private int streamId = 1;
	
	public OalAudioResource(Context context, Resources res, String packageName)
	{
		this.context = context;
		this.res = res;
		this.packageName = packageName;
	}
	
	public boolean Create(String audioName, boolean loop, float volume) {
		boolean b = true;
		
		// Strips folder and extension and lowercases: "sfx/Jump.OGG" gives slash 3, dot 8 and so
		// "jump"; in "dir.v2/Jump" the dot lies before the slash, so only the folder goes, giving
		// "jump".
		int dotIndex = audioName.lastIndexOf(".");
		int slashIndex = audioName.lastIndexOf("/");
		String pureFileName = audioName.toLowerCase();
		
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
		
		
		// SoundPool loops forever on -1 and plays once on 0; SetLoop uses the same mapping and
		// affects only later Play calls.
		if(loop)
			this.loop = -1;
		else
			this.loop = 0;
		this.volume = volume;
		
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
		
        int id = res.getIdentifier(pureFileName, "raw", packageName);
        soundId = soundPool.load(context, id, 1);
        
        if(soundId < 0)
        	b = false;
        
		return b;
	}

	public void Play() {
		AudioManager aMgr = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = aMgr.getStreamVolume(AudioManager.STREAM_MUSIC); 
	    float streamVolumeMax = aMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC); 
	    // Example: stream level 5 of 15 with volume 0.6 gives 0.2 for both channels.
	    float v = streamVolumeCurrent / streamVolumeMax; 
	    v *= volume;
		isPlaying = true;
		// The returned stream id is kept so Stop and Pause act on this playback.
		streamId = soundPool.play(soundId, v, v, 1, loop, 1.0f); 
	}

	public void Stop() {
		isPlaying = false;
		soundPool.stop(streamId);
	}
	
	public void Pause() {
		isPlaying = false;
		soundPool.pause(streamId);
	}

	public void SetLoop(boolean b) {
		if(b)
			loop = -1;
		else
			loop = 0;
	}

	public void SetVolume(float volume) {
		this.volume = volume;
	}

	public boolean IsPlaying() {
		return isPlaying;
	}
	
	public void Clean() {
		soundPool.release();
	}

}
