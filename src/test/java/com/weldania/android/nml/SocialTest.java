/*
 * Checks level sharing on Facebook and Twitter in Traditional Chinese and three other languages,
 * plus the session listeners' log lines. Facebook posts are read back from the Facebook log tag,
 * and tweets from the statuses a local GameServer records.
 */
package com.weldania.android.nml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.facebook.android.Facebook;
import com.weldania.facebook.SampleAuthListener;
import com.weldania.facebook.SampleLogoutListener;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.Device;
import stubs.GameServer;

/**
 * The class default is Traditional Chinese; eachLanguageHasItsMessage switches to others.
 */
@Config(qualifiers = "zh-rTW")
public class SocialTest extends GameTest {
	/** One server for the run: twitter4j reads twitter4j.restBaseURL once. */
	private static GameServer server;
	private static String url;

	/**
	 * Sets the level to 12 and starts Twitter authorization in Init; a touch posts 'hello', and
	 * GetAccount logs upload when the game uploads after tweeting.
	 */
	private static final String SHARE = "function Init() g_LuaToJava:setLevel('12') "
			+ "tw = luajava.newInstance('com.weldania.android.nml.NmlTwitter') "
			+ "tw:askOAuth(android_Context, 'key', 'secret', 'nml://twitter/done') end\n"
			+ "function GetAccount() log('upload') return 'alice', 'pw', 0, 0, 'D1' end\n"
			+ "function OnTouchesBegan(x, y) tw:postTweet('hello') end\n";

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			server = new GameServer(0, new File("target/server"), "alice:pw");
			url = "http://127.0.0.1:" + server.port();
			System.setProperty("twitter4j.restBaseURL", url + "/1.1/");
		}
		// Reset before each test because tests point nml.twitter at a dead address.
		System.setProperty("nml.twitter", url);
		System.setProperty("nml.game", url);
	}

	private static List<String> posted(String graphPath) {
		StringBuilder found = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook")) {
			// The logged JSON escapes slashes, so me/feed is searched as me\/feed.
			if (item.msg.contains("\"path\":\"" + graphPath.replace("/", "\\/") + "\"")) {
				found.append(item.msg);
			}
		}
		// All matching log lines are joined into one string, returned as a single-item list.
		return Arrays.asList(found.toString());
	}

	@Test
	public void facebookPostCarriesTheLevelNameAndType() throws Exception {
		start("function Init() g_LuaToJava:setLevel('12') luajava.newInstance('com.weldania.android.nml.NmlFaceBook')"
				+ ":postToFaceBook(luajava.newInstance('com.facebook.android.Facebook', 'app')) end\n");
		String post = posted("me/feed").get(0);
		// The level '12' set in Init appears inside the message.
		assertTrue(post, post.contains("\"message\":\"我在『阮的夜市人生』等級已達到 12 ! 最好你可以追上我！\""));
		assertTrue(post, post.contains("\"caption\":\"遊戲\"") && post.contains("\"name\":\"NML\"")
				&& post.contains("\"method\":\"POST\""));
	}

	@Test
	public void twitterAuthorizesTweetsTheLevelAndUploads() throws Exception {
		Device device = start(SHARE);
		// Authorization shows a toast and opens the browser at the server's authorize page.
		assertEquals(device.activity.getString(R.string.TwitterAuthorize), ShadowToast.getTextOfLatestToast());
		Intent browser = shadowOf(device.activity).getNextStartedActivity();
		assertTrue(browser.getDataString().startsWith(url + "/oauth/authorize?oauth_token="));
		int before = server.statuses.size();
		// Opening the callback with a verifier completes authorization and tweets the level
		// message.
		device.open("nml://twitter/done?oauth_verifier=v1");
		assertEquals("Post OK!", ShadowToast.getTextOfLatestToast());
		assertEquals("我在『阮的夜市人生』等級已達到 12 ! 最好你可以追上我！", server.statuses.get(before));
		device.frame();
		// The tweet is followed by an upload through GetAccount on the next frame.
		assertEquals(Arrays.asList("upload"), logs());
		device.touch(android.view.MotionEvent.ACTION_DOWN, 10, 10);
		device.frame();
		// Waits up to 100 times 50 ms for the second tweet.
		for (int i = 0; i < 100 && server.statuses.size() < before + 2; i++) {
			device.waitFor(50);
		}
		assertEquals("hello", server.statuses.get(before + 1));
	}

	@Test
	public void otherCallbacksNoDataAndServerErrorsPostNothing() throws Exception {
		Device device = start(SHARE);
		int before = server.statuses.size();
		// A callback on another path posts nothing.
		device.open("nml://twitter/other?oauth_verifier=v1");
		// The callback activity started with no data posts nothing either.
		Robolectric.buildActivity(TwitterCallBack.class).setup();
		for (String name : new String[] { "CALLBACK_URL", "consumer", "provider" }) {
			java.lang.reflect.Field field = NmlTwitter.class.getDeclaredField(name);
			field.setAccessible(true);
			// With NmlTwitter's static fields cleared, the done callback finishes without posting.
			field.set(null, null);
		}
		assertTrue(device.open("nml://twitter/done?oauth_verifier=v1").isFinishing());
		assertEquals(before, server.statuses.size());
		assertEquals(device.activity.getString(R.string.TwitterAuthorize), ShadowToast.getTextOfLatestToast());
		System.setProperty("nml.twitter", deadAddress());
		start(SHARE);
		// An unreachable Twitter address shows the provider error as a toast.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Communication with the service provider failed"));
	}

	@Test
	public void eachLanguageHasItsMessage() throws Exception {
		String[][] languages = { { "zh-rCN", "我在『宝岛夜市』等级已达到 12 ! 最好你可以追上我！" },
				{ "en", "My game level has reached 12 in the \"Taiwan Night Market\" mobile game !" },
				{ "ja", "私のゲームレベルは\"台湾のナイトマーケット\"モバイルゲームで12に達しました！" } };
		for (String[] language : languages) {
			// Each language gives its own tweet text and Facebook message for level 12.
			RuntimeEnvironment.setQualifiers(language[0]);
			Device device = start(SHARE);
			device.open("nml://twitter/done?oauth_verifier=v1");
			assertEquals(language[1], server.statuses.get(server.statuses.size() - 1));
			new NmlFaceBook().postToFaceBook(new Facebook("app"));
			// Quotes are escaped in the logged JSON, so the expected text is escaped the same way.
			assertTrue(posted("me/feed").get(0).contains(language[1].replace("\"", "\\\"")));
			// Clears the log so the next language's search sees only its own post.
			ShadowLog.clear();
		}
	}

	@Test
	public void sessionListenersLogTheirEvents() {
		new SampleAuthListener().onAuthSucceed();
		new SampleAuthListener().onAuthFail("denied");
		new SampleLogoutListener().onLogoutBegin();
		new SampleLogoutListener().onLogoutFinish();
		// Each listener logs under its own class name as tag.
		List<ShadowLog.LogItem> auth = ShadowLog.getLogsForTag("SampleAuthListener");
		List<ShadowLog.LogItem> logout = ShadowLog.getLogsForTag("SampleLogoutListener");
		assertEquals("You have logged in!", auth.get(0).msg);
		assertEquals("Login Failed: denied", auth.get(1).msg);
		assertEquals(Arrays.asList("Logging out...", "You have logged out!"),
				Arrays.asList(logout.get(0).msg, logout.get(1).msg));
	}
}
