/*
 * Signs the user in with OAuth 1.0a using the signpost library, then posts a status through
 * twitter4j. askOAuth keeps the keys, consumer and provider in static fields, fetches a request
 * token and opens the authorization page in a browser. When the browser redirects back, resume
 * runs on a different instance (TwitterCallBack creates a new one). It reads the verifier from the
 * launching intent, exchanges it for an access token with the same static consumer and provider,
 * builds the client and posts a level message. postTweet later reuses that static client.
 */
package com.weldania.android.nml;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class NmlTwitter {

	/**
	 * These are static so values set by askOAuth survive until resume runs on another instance. A
	 * null CALLBACK_URL means no sign-in was started, and resume then ignores any URI.
	 */
	private static String CONSUMER_KEY;
	private static String CONSUMER_SECRET;
	private static String CALLBACK_URL;
	/**
	 * After askOAuth the consumer holds the request token, and after retrieveAccessToken it holds
	 * the access token. Both steps must use this same consumer and provider pair.
	 */
	private static CommonsHttpOAuthConsumer consumer;
	private static OAuthProvider provider;
	/**
	 * This is an instance field set only by askOAuth, and postTweet uses it as the owner of its
	 * progress dialog.
	 */
	private Context context;

	private static Twitter twitter;

	public void askOAuth(Context context, String Consumer_Key,
			String Consumer_Secret, String Callback_Url) {
		CONSUMER_KEY = Consumer_Key;
		CONSUMER_SECRET = Consumer_Secret;
		CALLBACK_URL = Callback_Url;

		this.context = context;

		try {
			consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY,
					CONSUMER_SECRET);
			// The nml.twitter system property can override the base host. The three OAuth
			// endpoints are built by appending fixed paths to it.
			String twitterUrl = System.getProperty("nml.twitter", "http://twitter.com");
			provider = new DefaultOAuthProvider(
					twitterUrl + "/oauth/request_token",
					twitterUrl + "/oauth/access_token",
					twitterUrl + "/oauth/authorize");
			// This network call stores the request token inside consumer and returns the URL the
			// user must open to approve access.
			String authUrl = provider.retrieveRequestToken(consumer,
					CALLBACK_URL);
			Toast.makeText(context, context.getString(R.string.TwitterAuthorize),
					Toast.LENGTH_LONG).show();
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(authUrl)));
		} catch (Exception e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void resume(Context context) {
		Log.i("open", "resume OK ");

		// The context must be an Activity, because the callback URI is read from the intent that
		// launched it.
		if (((Activity) context).getIntent() == null
				|| ((Activity) context).getIntent().getData() == null) {
			return;
		}

		Uri uri = ((Activity) context).getIntent().getData();
		Log.i("open", "uri = " + uri.toString());

		// Only a URI that starts with the stored callback URL is treated as the OAuth redirect, so
		// the verifier comes from its query parameters.
		if (uri != null && CALLBACK_URL != null && uri.toString().startsWith(CALLBACK_URL)) {
			String verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);

			try {
				// Get the access token
				provider.retrieveAccessToken(consumer, verifier);
				// Build the Access Token
				AccessToken accessToken = new AccessToken(
						consumer.getToken(), consumer.getTokenSecret());
				// Create the twitter object
				twitter = new TwitterFactory().getInstance();

				twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
				twitter.setOAuthAccessToken(accessToken);

				// Lineage returns a string parsed as an int, and a non-numeric value lands in the
				// catch below. Values 1 to 4 pick a message. Any other value leaves message as the
				// empty string, which is still passed to updateStatus.
				int lan = Integer.parseInt(NmlActivity.getInstance().Lineage());
				String lv = NmlActivity.getInstance().getLevel();

				String message = "";
				switch (lan) {
				case 1:
					message = "我在『阮的夜市人生』等級已達到 " + lv + " ! 最好你可以追上我！";
					break;
				case 2:
					message = "我在『宝岛夜市』等级已达到 " + lv + " ! 最好你可以追上我！";
					break;
				case 3:
					message = "My game level has reached " + lv
							+ " in the \"Taiwan Night Market\" mobile game !";
					break;
				case 4:
					message = "私のゲームレベルは\"台湾のナイトマーケット\"モバイルゲームで"
							+ lv + "に達しました！";
					break;
				}
				twitter.updateStatus(message);
				NmlActivity.getInstance().UpLoad(0);
				Toast.makeText(context, "Post OK!", Toast.LENGTH_LONG).show();
				Log.i("open", "PO文成功" + "------" + message);

			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * The post runs on a new thread because updateStatus does network I/O. The dialog is shown on
	 * the calling thread and dismissed in finally, whether the post succeeds or fails. The method
	 * relies on askOAuth having set context and resume having built the static twitter client.
	 */
	public void postTweet(String tweet) {
		ProgressDialog myDialog = ProgressDialog
				.show(context, "稍待片刻", "正在執行中..", true, true);
		final String post = tweet;

		new Thread() {
			public void run() {
				try {
					twitter.updateStatus(post);

					Log.i("open", "PO文成功");
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("postTweetError", String.valueOf(e.toString()));
					return;
				} finally {
					myDialog.dismiss();
				}
			}
		}.start();
	}
}
