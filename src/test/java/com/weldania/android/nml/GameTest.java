package com.weldania.android.nml;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import stubs.Device;

/** Starts the game on the device stand-in with a view script of the test's own as main.lua. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	public static final String FILES = "data/data/com.weldania.android.nml/files/";

	@Before
	public void clearFiles() throws IOException {
		if (new File("data").exists()) {
			Files.walk(new File("data").toPath()).sorted(Comparator.reverseOrder()).map(p -> p.toFile())
					.forEach(File::delete);
		}
		new File(FILES).mkdirs();
	}

	public static void write(String name, String text) throws IOException {
		try (FileWriter out = new FileWriter(FILES + name)) {
			out.write(text);
		}
	}

	public static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(FILES + name).toPath()), "UTF-8");
	}

	/** Starts with main.lua holding script; its log("...") lines go to the tag "Test". */
	public static Device start(String script) throws IOException {
		write("main.lua", "function log(s) g_Log:printInfo('Test', s) end\n"
				+ "Activity = luajava.bindClass('com.weldania.android.nml.NmlActivity')\n" + script);
		return Device.start();
	}

	/** Lets background threads work and draws frames until the script has logged count lines. */
	public static void frameUntil(Device device, int count) throws InterruptedException {
		for (int i = 0; i < 100 && logs().size() < count; i++) {
			device.waitFor(50);
			device.frame();
		}
	}

	/** Lets background threads work until a dialog with a message shows; returns that message. */
	public static String dialogMessage(Device device) throws InterruptedException {
		for (int i = 0; i < 100 && (device.dialog() == null || shadowOf(device.dialog()).getMessage() == null); i++) {
			device.waitFor(50);
		}
		return String.valueOf(shadowOf(device.dialog()).getMessage());
	}

	/** An address on this machine where nothing listens. */
	public static String deadAddress() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}

	public static List<String> logs() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Test")) {
			lines.add(item.msg);
		}
		return lines;
	}
}
