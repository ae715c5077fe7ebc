/*
 * Stand-in for the Facebook Android SDK's Facebook class, a sign-in service that is not rebuilt here.
 * It makes no network call: each request is logged and answered with a JSON text made from its path
 * and parameters.
 */
package com.facebook.android;

import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Facebook {
	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		try {
			JSONObject response = new JSONObject();
			response.put("app", appId);
			response.put("path", graphPath);
			response.put("method", httpMethod);
			for (String key : parameters.keySet()) {
				response.put(key, parameters.getString(key));
			}
			Log.i("Facebook", response.toString());
			return response.toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
