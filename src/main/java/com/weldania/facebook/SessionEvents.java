package com.weldania.facebook;

/**
 * The session events that SampleAuthListener and SampleLogoutListener receive.
 */
public class SessionEvents {

	public static interface AuthListener {
		public void onAuthSucceed();

		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();

		public void onLogoutFinish();
	}
}
