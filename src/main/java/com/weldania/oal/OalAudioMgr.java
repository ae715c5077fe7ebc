package com.weldania.oal;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Caches sound effects and music by the exact name passed in, so each name is loaded at most once
 * per manager until Clean.
 */
public class OalAudioMgr {
	private Context context;
	private Resources res;
	private String packageName;
	private HashMap<String, OalAudioResource> m_AudioResourcesPool;
	private HashMap<String, OalMusicResource> m_MusicResourcesPool;
	
	public OalAudioMgr()
	{
		m_AudioResourcesPool = new HashMap<String, OalAudioResource>();
		m_MusicResourcesPool = new HashMap<String, OalMusicResource>();
	}
	
	public void SetContext(Context context)
	{
		this.context = context;
	}
	
	public Context GetContext()
	{
		return context;
	}
	
	public void SetRes(Resources res)
	{
		this.res = res;
	}
	
	public Resources GetRes()
	{
		return res;
	}
	
	public void SetPackageName(String packageName)
	{
		this.packageName = packageName;
	}
	
	public String GetPackageName()
	{
		return packageName;
	}
	
	/**
	 * Returns null when loading fails. Failures are not cached, so a later call with the same name
	 * tries again. New entries start without looping, at volume 1.
	 */
	public OalAudioResource GetAudioResource(String audioName)
	{
		OalAudioResource audio = m_AudioResourcesPool.get(audioName);
		if(audio == null)
		{
			audio = new OalAudioResource(context, res, packageName);
			if(!audio.Create(audioName, false, 1))
			{
				audio = null;
			}
			else
			{
				m_AudioResourcesPool.put(audioName, audio);
			}
		}
		return audio;
	}
	
	public OalMusicResource GetMusicResource(String audioName)
	{
		OalMusicResource music = m_MusicResourcesPool.get(audioName);
		if(music == null)
		{
			music = new OalMusicResource(context, res, packageName);
			if(!music.Create(audioName, false, 1))
			{
				music = null;
			}
			else
			{
				m_MusicResourcesPool.put(audioName, music);
			}
		}
		return music;
	}
	
	/**
	 * Releases the SoundPool of every cached sound effect and the player of every cached music, and
	 * forgets them, so a later call with the same name loads it again.
	 */
	public void Clean()
	{
		Iterator<OalAudioResource> it = m_AudioResourcesPool.values().iterator();
		OalAudioResource audio;
		while(it.hasNext())
		{
			audio = it.next();
			audio.Clean();
		}
		Iterator<OalMusicResource> musicIt = m_MusicResourcesPool.values().iterator();
		while(musicIt.hasNext())
		{
			musicIt.next().Clean();
		}
		m_AudioResourcesPool.clear();
		m_MusicResourcesPool.clear();
	}
}
