/*
 * Tests the audio layer. A script plays a sound effect and looping music through g_AudioMgr.
 * OalAudioResource must resolve a name given with a folder, an extension and upper case. After
 * OalAudioMgr.Clean, the music's player is released and the next lookups return new objects.
 * Private fields are read through getField.
 */
package com.weldania.oal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.weldania.android.nml.GameTest;
import com.weldania.android.nml.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import android.media.MediaPlayer;
import android.media.SoundPool;

import stubs.Device;

public class OalTest extends GameTest {

	@Test
	public void scriptsPlaySoundEffectsAndMusicFromRawResources() throws Exception {
		Device device = start("function Init()\n"
				+ "  sound = g_AudioMgr:GetAudioResource('ok.wav') sound:Play()\n"
				+ "  music = g_AudioMgr:GetMusicResource('main_bgm.wav') music:SetLoop(true) music:Play()\n"
				+ "  log(tostring(sound:IsPlaying()) .. ' ' .. tostring(music:IsPlaying()))\n"
				+ "  music:Pause() log(tostring(music:IsPlaying()))\n"
				+ "end\n");
		device.frame();
		// Both report playing right after Play, and the music stops reporting it after Pause.
		assertEquals(Arrays.asList("true true", "false"), logs());
	}

	@Test
	public void soundNamesLoseFolderAndExtension() throws Exception {
		OalAudioResource audio = new OalAudioResource(RuntimeEnvironment.getApplication(),
				RuntimeEnvironment.getApplication().getResources(), "com.weldania.android.nml");
		assertTrue(audio.Create("sfx/OK.WAV", false, 1));
		audio.Play();
		SoundPool pool = (SoundPool) getField(audio, "soundPool");
		// The shadow pool confirms that "sfx/OK.WAV" played the raw resource ok.
		assertTrue(((ShadowSoundPool) Shadow.extract(pool)).wasResourcePlayed(R.raw.ok));
	}

	@Test
	public void cleanReleasesSoundsAndMusicAndTheNextUseLoadsThemAgain() throws Exception {
		// The shadow player rejects a data source with no media info. This gives every source a
		// 1000 ms length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		OalAudioMgr mgr = new OalAudioMgr();
		mgr.SetContext(RuntimeEnvironment.getApplication());
		mgr.SetRes(RuntimeEnvironment.getApplication().getResources());
		mgr.SetPackageName("com.weldania.android.nml");
		OalAudioResource sound = mgr.GetAudioResource("ok.wav");
		OalMusicResource music = mgr.GetMusicResource("main_bgm.wav");
		mgr.Clean();
		// END is the shadow's state after release().
		assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) getField(music, "mediaPlayer")).getState());
		// Different instances show that Clean emptied the manager's cache, so the resources are
		// loaded again.
		assertNotSame(sound, mgr.GetAudioResource("ok.wav"));
		assertNotSame(music, mgr.GetMusicResource("main_bgm.wav"));
	}

	private static Object getField(Object object, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses.
		java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
