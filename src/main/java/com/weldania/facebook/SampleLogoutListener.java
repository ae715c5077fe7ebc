/*
 * Logs the start and the end of a logout under the SampleLogoutListener tag and does nothing else.
 */
package com.weldania.facebook;

import android.util.Log;

public class SampleLogoutListener implements SessionEvents.LogoutListener {

	public void onLogoutBegin() {
		Log.i("SampleLogoutListener", "Logging out...");
	}

	public void onLogoutFinish() {
		Log.i("SampleLogoutListener", "You have logged out!");
	}
}
