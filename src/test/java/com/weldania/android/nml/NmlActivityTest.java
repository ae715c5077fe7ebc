package com.weldania.android.nml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.Device;

public class NmlActivityTest extends GameTest {

	@Test
	public void startCopiesScriptsRunsThemAndDrawsFrames() throws Exception {
		// No main.lua is written here, so the bundled scripts are copied from resources and run.
		Device device = Device.start();
		assertTrue(new File(FILES + "object_factory.lua").isFile());
		assertTrue(new File(FILES + "lv1.tbl").isFile());
		assertTrue(read("main.lua").contains("function Init()"));
		// A second frame draws the same single texture at the same place.
		assertEquals(Arrays.asList("texture 1 at (456.0, 296.0)"), device.frame());
		assertEquals(Arrays.asList("texture 1 at (456.0, 296.0)"), device.frame());
	}

	@Test
	public void touchesReachTheScriptOnTheGrid() throws Exception {
		Device device = start("function OnTouchesBegan(x, y) log('began ' .. x .. ' ' .. y) end\n"
				+ "function OnTouchesEnded(x, y) log('ended ' .. x .. ' ' .. y) end\n"
				+ "function OnPanBegan(x, y) log('pan began ' .. x .. ' ' .. y) end\n"
				+ "function OnPanMove(x, y) log('pan move ' .. x .. ' ' .. y) end\n"
				+ "function OnPanEnded(x, y) log('pan ended ' .. x .. ' ' .. y) end\n");
		// Screen 160, 235 reaches the script as 480, 320; a one-pixel move is still a tap, and its
		// end is reported at 480, 320.
		device.touch(MotionEvent.ACTION_DOWN, 160, 235);
		device.touch(MotionEvent.ACTION_MOVE, 161, 235);
		device.touch(MotionEvent.ACTION_UP, 162, 236);
		device.frame();
		device.touch(MotionEvent.ACTION_DOWN, 160, 235);
		// A ten-pixel move starts a pan at grid 510 and the next move reports 540; the up ends the
		// pan there.
		device.touch(MotionEvent.ACTION_MOVE, 170, 235);
		device.touch(MotionEvent.ACTION_MOVE, 180, 235);
		device.frame();
		device.touch(MotionEvent.ACTION_UP, 180, 235);
		device.frame();
		assertEquals(Arrays.asList("began 480 320", "ended 480 320", "began 480 320", "pan began 510 320",
				"pan move 540 320", "pan ended 540 320"), logs());
	}

	@Test
	public void tiltReachesTheScriptWhileTheSensorIsOn() throws Exception {
		Device device = start("function Init() g_LuaToJava:CallSensor(true) end\n"
				+ "function Accelerometer(x, y, z) log(x .. ' ' .. y .. ' ' .. z) "
				+ "if z < 0 then g_LuaToJava:CallSensor(false) end end\n");
		// Init turns the sensor on; the reading with z -1 turns it off, so the third tilt is never
		// logged.
		device.tilt(1, 2, 3);
		device.frame();
		device.tilt(0, 0, -1);
		device.frame();
		device.tilt(4, 5, 6);
		device.frame();
		assertEquals(Arrays.asList("1 2 3", "0 0 -1"), logs());
	}

	@Test
	public void pauseCallsOnPause() throws Exception {
		Device device = start("function onPause() log('paused') end\n");
		// The pause event is queued by onPause and reaches the script on the next frame.
		device.controller.pause();
		device.frame();
		assertEquals(Arrays.asList("paused"), logs());
	}

	@Test
	@Config(qualifiers = "ja")
	public void languageComesFromTheResources() throws Exception {
		Device device = start("function Init() g_LuaToJava:getLineage() end\n"
				+ "function SetLanguage(n) log('language ' .. n) end\n");
		device.frame();
		assertEquals(Arrays.asList("language 4"), logs());
		assertEquals("4", device.activity.Lineage());
	}

	@Test
	public void viewChangeDeletesTexturesAndRunsTheNewViewInAFreshState() throws Exception {
		write("second.lua", "function Init() g_Log:printInfo('Test', 'second ' .. tostring(g_Old)) end\n"
				+ "function Draw() end\n");
		Device device = start("function Init() g_Old = 1 g_GraphicsMgr:GetTexture('ic_launcher') end\n"
				+ "function Draw() end\n"
				+ "function OnTouchesBegan(x, y) g_ChangeViewName = 'second.lua' end\n");
		device.frame();
		assertEquals(Arrays.asList(), logs());
		device.touch(MotionEvent.ACTION_DOWN, 10, 10);
		device.frame();
		// g_Old is nil in the new view, so its Lua state starts empty.
		assertEquals(Arrays.asList("second nil"), logs());
		// The texture loaded by the first view, id 1, is deleted on the switch.
		assertEquals(Arrays.asList(1), device.gl.deleted);
		device.frame();
		// Later frames do not run the new view's Init again.
		assertEquals(1, logs().size());
	}

	@Test
	public void scriptBridgeShowsOpensKeepsWritesAndLogs() throws Exception {
		Device device = start("function Init() g_LuaToJava:ShowAlert('hello') "
				+ "g_LuaToJava:OpenURL('http://example.com/a') g_LuaToJava:setLevel('7') "
				+ "g_LuaToJava:BackTbl(10, 2, 30, 400, true) g_Log:printError('LuaError', 'oops') end\n");
		device.frame();
		assertEquals("hello", shadowOf(device.dialog()).getMessage());
		Intent intent = shadowOf(device.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/a", intent.getDataString());
		assertEquals("7", device.activity.getLevel());
		// back.tbl keeps the order the values were put in, each as a string.
		assertEquals("return {\n{\n\t[\"coin\"]=\"10\",\n\t[\"combo\"]=\"2\",\n\t[\"time\"]=\"30\",\n"
				+ "\t[\"score\"]=\"400\",\n\t[\"b\"]=\"true\",\n},\n}\n--finish", read("back.tbl"));
		assertEquals("oops", org.robolectric.shadows.ShadowLog.getLogsForTag("LuaError").get(0).msg);
	}

	@Test
	public void accountAndPasswordDialogsHandTheTextToTheScript() throws Exception {
		Device device = start("function SetKeyinValue(s) log('keyin ' .. s) end\n"
				+ "function SetInputBoxTouch(n) log('touch ' .. n) end\n"
				+ "function OnTouchesBegan(x, y) Activity:getInstance().login:Keyboard(x < 480 and 0 or 1) end\n");
		device.touch(MotionEvent.ACTION_DOWN, 10, 10);
		device.frame();
		device.waitFor(200);
		device.type("alice");
		device.press(true);
		device.frame();
		device.touch(MotionEvent.ACTION_DOWN, 300, 10);
		device.frame();
		device.waitFor(200);
		assertEquals(device.activity.getString(R.string.password), shadowOf(device.dialog()).getTitle());
		device.type("secret");
		device.press(true);
		device.frame();
		// Each confirmed dialog hands its text to SetKeyinValue and then reports input box 0.
		assertEquals(Arrays.asList("keyin alice", "touch 0", "keyin secret", "touch 0"), logs());
		device.touch(MotionEvent.ACTION_DOWN, 10, 10);
		device.frame();
		device.waitFor(200);
		// Pressing the negative button is what sets loginClick.
		assertFalse(device.activity.loginClick);
		device.press(false);
		assertTrue(device.activity.loginClick);
		device.activity.login.Keyboard(0);
		device.activity.login.Keyboard(1);
		device.waitFor(200);
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Compared as sets, so the two dialogs may have shown in either order.
		assertEquals(new HashSet<Object>(Arrays.asList(device.activity.getString(R.string.account),
				device.activity.getString(R.string.password))), new HashSet<Object>(Arrays.asList(
				shadowOf(shown.get(shown.size() - 1)).getTitle(), shadowOf(shown.get(shown.size() - 2)).getTitle())));
	}

	@Test
	public void inviteCodeDialogHandsTheCodeToTheScript() throws Exception {
		Device device = start("function SetKeyinValue(s) log('code ' .. s) end\n"
				+ "function Init() Activity:getInstance().showFriendId:showMsg() end\n");
		// Gives the dialog opened from Init time to appear before typing.
		device.waitFor(300);
		device.type("AB12");
		device.press(true);
		device.frame();
		assertEquals(Arrays.asList("code AB12"), logs());
	}
}
