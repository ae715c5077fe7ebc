/*
 * Logs a successful login, or a failed login with its error text, under the SampleAuthListener
 * tag.
 */
package com.weldania.facebook;

import android.util.Log;

public class SampleAuthListener implements SessionEvents.AuthListener {

	public void onAuthSucceed() {
		Log.i("SampleAuthListener", "You have logged in!");
	}

	public void onAuthFail(String error) {
		Log.i("SampleAuthListener", "Login Failed: " + error);
	}
}
