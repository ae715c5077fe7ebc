package com.weldania.helper;

import android.util.Log;

import com.weldania.android.nml.NmlActivity;

/**
 * Forwards each call unchanged to the NmlActivity instance returned by getInstance(), so an object
 * of this class handed to a script can reach the activity. ShowAlert maps to getMessage. setLevel
 * also logs the level string under the tag "open".
 */
public class LuaToJava {

	public void ShowAlert(String str) {
		NmlActivity.getInstance().getMessage(str);
	}

	public void CallSensor(boolean bCall) {
		NmlActivity.getInstance().CallSensor(bCall);
	}

	public void getLineage() {
		NmlActivity.getInstance().getLineage();
	}

	public void UpLoad(int level) {
		NmlActivity.getInstance().UpLoad(level);
	}

	public void OpenURL(String address) {
		NmlActivity.getInstance().OpenURL(address);
	}

	public void setLevel(String str) {
		Log.i("open", "lv = " + str);
		NmlActivity.getInstance().setLevel(str);
	}

	public void BackTbl(int coin, int combo, int time, int score, boolean b) {
		NmlActivity.getInstance().BackTbl(coin, combo, time, score, b);
	}

}
