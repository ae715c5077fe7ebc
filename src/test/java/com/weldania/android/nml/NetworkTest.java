/*
 * Runs the login, friend list, news, thumb upload and coupon flows against a local GameServer that
 * serves target/server, with the game's server addresses pointed at it through system properties.
 * Each test starts the game with its own script, drives it by touches and checks the lines the
 * script logs, the tables written to the files folder and the dialog messages shown. Failures are
 * produced by switching one address to a port where nothing listens, or to an address that answers
 * every request with fixed text.
 */
package com.weldania.android.nml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import stubs.Device;
import stubs.GameServer;

public class NetworkTest extends GameTest {
	/**
	 * Served folder; it holds directions.xml, coupon.png and answer.txt.
	 */
	private static final File DIR = new File("target/server");
	private GameServer server;
	private String url;

	@Before
	public void startServer() throws IOException {
		DIR.mkdirs();
		// Version 1.3 gives no update dialog in the news tests, while 1.4 does.
		directions("1.3");
		// The launcher icon is served as coupon.png so the coupon test has a real image to
		// download.
		Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), new File(DIR, "coupon.png").toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Accounts are name:password with an optional state; port 0 lets the server pick a free
		// port.
		server = new GameServer(0, DIR, "alice:pw", "bob:other", "carol:pw:disabled", "dave:pw:closed");
		url = "http://127.0.0.1:" + server.port();
		// All four addresses start on the same server, and single tests move one of them
		// elsewhere.
		for (String setting : new String[] { "nml.game", "nml.api", "nml.news", "nml.news2" }) {
			System.setProperty(setting, url);
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static void directions(String version) throws IOException {
		try (FileWriter out = new FileWriter(new File(DIR, "directions.xml"))) {
			// Gives a latest version with update text, a date, two news entries and one bonus,
			// which the news test expects in current.tbl, news.tbl and bonus.tbl.
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<directions>\n"
					+ "<latest version=\"" + version + "\" content=\"new things\"/>\n"
					+ "<current_date day=\"16\"/>\n<news title=\"n1\"/>\n<news title=\"n2\"/>\n<bonus title=\"b1\"/>\n"
					+ "</directions>\n");
		}
	}

	/** An address whose every request gets text as its answer, with status 200. */
	private String answering(String text) throws IOException {
		Files.write(new File(DIR, "answer.txt").toPath(), text.getBytes("UTF-8"));
		// The trailing "?" turns anything the game appends into a query string, so the same file
		// answers.
		return url + "/files/answer.txt?";
	}

	/**
	 * A touch picks the account from names by grid x; GetAccount returns it with 'pw', 3, 12 and
	 * the stored device, and WriteDeviceId stores the issued id so the next login sends it back.
	 */
	private static final String LOGIN = "names = {'alice', 'bob', 'carol', 'dave', 'nobody'}\ndevice = ''\n"
			+ "function GetAccount() return account, 'pw', 3, 12, device end\n"
			+ "function WriteDeviceId(id, friend) log('device ' .. id .. ' ' .. friend) device = id end\n"
			+ "function SetLoginSuccess() log('success') end\nfunction PlayGame() log('play') end\n"
			+ "function OnTouchesBegan(x, y) account = names[math.floor(x / 100) + 1] g_LuaToJava:UpLoad(1) end\n";

	/** Logs in as the account whose index the touch's x picks (grid x = screen x * 3). */
	private static void logIn(Device device, int index) throws InterruptedException {
		// Index 0 touches x 10, grid 30, names[1] alice; index 4 touches x 146, grid 438, names[5]
		// nobody.
		device.touch(MotionEvent.ACTION_DOWN, index * 34 + 10, 10);
		device.frame();
	}

	@Test
	public void logInUploadsTheMapAndStartsTheGame() throws Exception {
		Device device = start(LOGIN);
		logIn(device, 0);
		frameUntil(device, 3);
		logIn(device, 0);
		frameUntil(device, 5);
		assertEquals(Arrays.asList("device D1 F1001", "success", "play", "success", "play"), logs());
	}

	@Test
	public void friendsMapIsDownloadedAndAnUnknownCodeGivesFalse() throws Exception {
		// After login the friend's map is downloaded into fmap.tbl, expected to match this
		// map.tbl; getTbl gives true for F1001 and false for the unknown F9999.
		write("map.tbl", "return {\n{\n\t[\"booth\"]=\"1\",\n},\n}\n--finish");
		Device device = start(LOGIN + "function PlayGame() local tbl = luajava.newInstance('com.weldania.android.nml.UploadTbl') "
				+ "log(tostring(tbl:getTbl('F1001')) .. ' ' .. tostring(tbl:getTbl('F9999'))) end\n");
		logIn(device, 0);
		frameUntil(device, 3);
		assertEquals("true false", logs().get(2));
		assertEquals(read("map.tbl"), read("fmap.tbl"));
	}

	@Test
	public void logInErrorsShowTheirDialogs() throws Exception {
		Device device = start(LOGIN);
		// Indexed by account: bob's password differs, carol is disabled, dave is closed and nobody
		// is unknown.
		int[] messages = { R.string.wrongpassword, R.string.accountnotenabled, R.string.accountclosed, R.string.nosuchaccount };
		for (int i = 0; i < messages.length; i++) {
			logIn(device, i + 1);
			assertEquals(device.activity.getString(messages[i]), dialogMessage(device));
			device.press(true);
		}
		// Both a page and this short reply are rejected with the unableconnect message.
		for (String answer : new String[] { "<html>error</html>", "1,F1001" }) {
			System.setProperty("nml.game", answering(answer));
			logIn(device, 0);
			assertEquals(device.activity.getString(R.string.unableconnect), dialogMessage(device));
			device.press(true);
		}
		System.setProperty("nml.game", deadAddress());
		logIn(device, 0);
		assertEquals(device.activity.getString(R.string.unableconnect), dialogMessage(device));
		// None of the failed logins reached any script callback.
		assertEquals(Arrays.asList(), logs());
	}

	@Test
	public void friendListIsWrittenOrEmptyOrFails() throws Exception {
		// Touches left of grid x 480 ask for F1002, others for F9999; CallFriendList logs the
		// entry count and fields of fl.tbl.
		Device device = start("function Init() Friends = luajava.newInstance('com.weldania.android.nml.FriendList') end\n"
				+ "function CallFriendList() local fl = dofile(m_DocumentPath .. '/fl.tbl') "
				+ "log(#fl[1] .. ' ' .. fl[2].nickName .. ' ' .. fl[2].promoCode .. ' ' .. fl[4].status) end\n"
				+ "function CreateEmptyFriendList() write = io.open(m_DocumentPath .. '/fl.tbl', 'w') "
				+ "write:write('return {{}, {nickName=\"-\", promoCode=\"-\"}, {}, {status=\"-\"}}') write:close() log('empty') end\n"
				+ "function ParseFail() log('fail') end\n"
				+ "function OnTouchesBegan(x, y) Friends:getFriend(x < 480 and 'F1002' or 'F9999') end\n");
		// Screen x 10 is grid 30, giving F1002; screen x 300 is grid 900, giving F9999, which
		// leads to the empty list and then its read.
		device.touch(MotionEvent.ACTION_DOWN, 10, 10);
		frameUntil(device, 1);
		device.touch(MotionEvent.ACTION_DOWN, 300, 10);
		frameUntil(device, 3);
		// With the game server unreachable, the failure dialog shows and ParseFail logs only after
		// it is pressed.
		System.setProperty("nml.game", deadAddress());
		device.touch(MotionEvent.ACTION_DOWN, 10, 10);
		device.frame();
		assertEquals("讀取好友列表失敗", dialogMessage(device));
		device.press(true);
		frameUntil(device, 4);
		assertEquals(Arrays.asList("3 alice F1001 closed", "empty", "0 - - -", "fail"), logs());
	}

	/**
	 * A touch creates the news parser, and StartGame logs start whenever the game is started.
	 */
	private static final String NEWS = "function StartGame() log('start') end\n"
			+ "function OnTouchesBegan(x, y) luajava.newInstance('com.weldania.android.nml.XmlParser', '100', '1') end\n";

	private Device touchNews() throws Exception {
		Device device = start(NEWS);
		device.touch(MotionEvent.ACTION_DOWN, 10, 10);
		device.frame();
		return device;
	}

	@Test
	public void newsAreWrittenAndANewVersionIsShownFirst() throws Exception {
		touchNews();
		assertEquals(Arrays.asList("start"), logs());
		assertEquals("return {\n{\n\t[\"day\"]=\"16\",\n},\n}\n--finish", read("current.tbl"));
		assertEquals("return {\n{\n\t{2},\n\t{3},\n},\n{\n\t[\"title\"]=\"n1\",\n},\n{\n\t[\"title\"]=\"n2\",\n},\n\n}\n--finish",
				read("news.tbl"));
		assertTrue(read("bonus.tbl").contains("\"b1\""));
		// A newer version makes the content dialog show first; start is logged only after yes.
		directions("1.4");
		Device device = touchNews();
		assertEquals("new things", dialogMessage(device));
		assertEquals(Arrays.asList("start"), logs());
		device.press(true);
		device.frame();
		assertEquals(Arrays.asList("start", "start"), logs());
	}

	@Test
	public void newsFallBackToTheSecondServerAndFinishWhenBothFail() throws Exception {
		System.setProperty("nml.news", deadAddress());
		touchNews();
		assertEquals(Arrays.asList("start"), logs());
		assertTrue(new File(FILES + "current.tbl").isFile());
		assertFalse(new File(FILES + "news.tbl").exists());
		// An empty server lets current.tbl be written but leaves no news, and the game still
		// starts.
		GameServer empty = new GameServer(0, new File("target/none"));
		System.setProperty("nml.news", "http://127.0.0.1:" + empty.port());
		touchNews();
		empty.stop();
		assertEquals(Arrays.asList("start", "start"), logs());
		// Now the first news address points at the stopped server and the second nowhere, so the
		// no-network dialog shows and pressing it finishes the activity.
		System.setProperty("nml.news2", deadAddress());
		Device device = touchNews();
		assertEquals(device.activity.getString(R.string.havenetwork), dialogMessage(device));
		device.press(true);
		assertTrue(device.activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void chineseNewsComeFromTheSecondServerAndAFailureStartsTheGame() throws Exception {
		System.setProperty("nml.news", deadAddress());
		touchNews();
		assertTrue(new File(FILES + "news.tbl").isFile());
		System.setProperty("nml.news2", deadAddress());
		new File(FILES + "news.tbl").delete();
		touchNews();
		assertFalse(new File(FILES + "news.tbl").exists());
		assertEquals(Arrays.asList("start", "start"), logs());
	}

	@Test
	public void thumbUploadSucceedsOrShowsWhyItFailed() throws Exception {
		Device device = start("codes = {'F1001', 'F9999', 'F1004'}\n"
				+ "function UploadSuccess() log('success') end\nfunction UploadFail() log('fail') end\n"
				+ "function OnTouchesBegan(x, y) "
				+ "luajava.newInstance('com.weldania.android.nml.ThumbUpload'):Upload(codes[math.floor(x / 100) + 1]) end\n");
		// Screen x 10 is grid 30, so codes[1] F1001 uploads and logs success.
		device.touch(MotionEvent.ACTION_DOWN, 10, 10);
		frameUntil(device, 1);
		int[] messages = { R.string.nosuchaccount, R.string.accountclosed, R.string.unableconnect, R.string.unableconnect };
		for (int i = 0; i < messages.length; i++) {
			if (i == 2) {
				System.setProperty("nml.api", deadAddress());
			} else if (i == 3) {
				System.setProperty("nml.api", answering("<html>error</html>"));
			}
			// i even touches x 44, grid 132, codes[2] F9999; i odd touches x 78, grid 234,
			// codes[3] F1004.
			device.touch(MotionEvent.ACTION_DOWN, 44 + 34 * (i % 2), 10);
			device.frame();
			assertEquals(device.activity.getString(messages[i]), dialogMessage(device));
			device.press(true);
			// Waits for success plus i + 1 fail lines, so each dialog is paired with its
			// UploadFail.
			frameUntil(device, i + 2);
		}
		assertEquals(Arrays.asList("success", "fail", "fail", "fail", "fail"), logs());
	}

	@Test
	public void couponIsSavedOrFails() throws Exception {
		Device device = start("function SavedToAlbum() log('saved') end\nfunction FailSaved() log('failed') end\n"
				+ "function OnTouchesBegan(x, y) luajava.newInstance('com.weldania.android.nml.SaveCoupon', "
				+ "'" + url + "/files/' .. (x < 480 and 'coupon.png' or 'none.png'), "
				+ "luajava.newInstance('java.io.File', m_DocumentPath .. '/coupon.png')) end\n");
		// Grid x 30 downloads coupon.png into the files folder; the next touch at grid 900 asks
		// for none.png, which is missing and gives FailSaved.
		device.touch(MotionEvent.ACTION_DOWN, 10, 10);
		device.frame();
		assertTrue(new File(FILES + "coupon.png").length() > 0);
		device.touch(MotionEvent.ACTION_DOWN, 300, 10);
		device.frame();
		assertEquals(Arrays.asList("saved", "failed"), logs());
	}
}
