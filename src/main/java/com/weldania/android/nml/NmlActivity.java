/*
 * Hosts the game. On creation it copies the bundled Lua scripts into the app's files folder unless
 * they are already there, then builds the Lua script manager, an OpenGL renderer shown in a
 * GLSurfaceView, and the login and invite-code helpers. Touches, tilt readings, pause and script
 * requests each become an InputObject taken from one fixed pool of ten and handed to the renderer
 * through feedInput. The public methods are used by the scripts, which reach this activity through
 * getInstance, to queue Lua calls, show dialogs, open links, keep the level and write a result
 * table.
 */
package com.weldania.android.nml;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.weldania.helper.InputObject;
import com.weldania.helper.TouchEventHelper;
import com.weldania.lua.LuaScriptManager;
import com.weldania.lua.LuaTableParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.keplerproject.luajava.LuaState;

/** 遊戲的起點：複製腳本、建立 Lua 與 OpenGL，並提供腳本呼叫的方法 */
public class NmlActivity extends Activity {
	/**
	 * Caps how many input events can be queued or in use at once; when all ten are out, take()
	 * blocks the calling thread until one is handed back.
	 */
	private static final int INPUT_POOL_SIZE = 10;
	/**
	 * Set in onCreate before anything else, so getInstance returns the latest created activity and
	 * null before the first one.
	 */
	private static NmlActivity instance;

	/**
	 * The same pool is passed to Login and ShowFriendId, so all event sources compete for the same
	 * ten objects.
	 */
	private ArrayBlockingQueue<InputObject> inputObjectPool;
	private LuaScriptManager scriptMgr;
	private OpenGLRenderer renderer;
	private TouchEventHelper touchEventHelper;
	private GLSurfaceView glView;
	private String level;

	public Login login;
	public ShowFriendId showFriendId;
	public boolean loginClick;

	public static NmlActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first so later steps and callbacks that go through getInstance already see this
		// activity.
		instance = this;
		String packageName = getPackageName();
		// The copies run before the script manager and renderer are built; an existing file is
		// kept, which is how a test's own main.lua wins over the raw resource.
		copyScript(R.raw.object_factory, "object_factory.lua");
		copyScript(R.raw.main, "main.lua");
		copyScript(R.raw.lv1, "lv1.tbl");

		// Each InputObject is given the pool it belongs to, so it can return itself once consumed.
		inputObjectPool = new ArrayBlockingQueue<InputObject>(INPUT_POOL_SIZE);
		for (int i = 0; i < INPUT_POOL_SIZE; i++) {
			inputObjectPool.add(new InputObject(inputObjectPool));
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		scriptMgr = new LuaScriptManager(packageName);
		// Renderer and touch helper both get the screen size in pixels, which the helper needs to
		// map touches to the script's grid.
		renderer = new OpenGLRenderer(getResources(), this, packageName, scriptMgr);
		renderer.setScreenWidth(dm.widthPixels);
		renderer.setScreenHeight(dm.heightPixels);
		touchEventHelper = new TouchEventHelper();
		touchEventHelper.setScreenWidth(dm.widthPixels);
		touchEventHelper.setScreenHeight(dm.heightPixels);

		glView = new GLSurfaceView(this);
		glView.setRenderer(renderer);
		setContentView(glView);

		// Login and ShowFriendId take their event objects from the same pool as touches and
		// sensors.
		login = new Login(this, packageName, renderer, inputObjectPool);
		showFriendId = new ShowFriendId(this, renderer, inputObjectPool);
	}

	/** 腳本不在 files 資料夾時，從 res/raw 複製過去 */
	private void copyScript(int id, String name) {
		// An existing file is never overwritten, even if the bundled resource is newer.
		File file = new File("data/data/" + getPackageName() + "/files/" + name);
		if (file.exists()) {
			return;
		}
		// Creates the files folder on first run so the output stream can be opened.
		file.getParentFile().mkdirs();
		try {
			InputStream in = getResources().openRawResource(id);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1 at end of stream.
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// Blocks until a pooled object is free; touch events are never allocated fresh.
			InputObject input = inputObjectPool.take();
			if (touchEventHelper.touchHandle(input, event)) {
				renderer.feedInput(input);
			} else {
				// When the helper reports nothing to send, the object goes straight back so the
				// pool does not drain.
				input.returnToPool();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Always reports the event as consumed, even if it was dropped or the wait was
		// interrupted.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pause event is queued before the GL view pauses; the script's onPause runs on a
		// later frame, as the pause test shows.
		renderer.feedInput(callLua(InputObject.ACTION_ONPAUSE));
		glView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		glView.onResume();
	}

	/** 從輸入池取出一個呼叫 Lua 的事件 */
	private InputObject callLua(int action) {
		try {
			// Unlike the touch and sensor paths, an interrupted wait here is rethrown as a
			// RuntimeException instead of being printed and dropped.
			InputObject input = inputObjectPool.take();
			input.eventType = InputObject.EVENT_TYPE_CALLLUA;
			input.action = action;
			return input;
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public void StartLua(String luaName) {
		// Queues a call to the Lua function whose name is given; ThanVersonName uses it with
		// "StartGame".
		InputObject input = callLua(InputObject.ACTION_LUANAME);
		input.LuaName = luaName;
		renderer.feedInput(input);
	}

	public void WriteDeviceId(String deviceId, String friend) {
		InputObject input = callLua(InputObject.ACTION_WRITEDEVICEID);
		input.deviceId = deviceId;
		input.friend = friend;
		renderer.feedInput(input);
	}

	public void UpLoad(int level) {
		renderer.feedInput(callLua(InputObject.ACTION_LOGINVALUE));
	}

	/** GetAccount 傳回的帳號、密碼、讚數、經驗值與裝置 ID 交給 Login */
	public void setLoginValue() {
		// Reads the five values from stack positions 1 to 5 of the shared Lua state, so it only
		// works while GetAccount's results are on that stack; numeric results such as 3 and 12
		// come through in string form.
		LuaState state = scriptMgr.getLuaState();
		login.Logged(state.LcheckString(1), state.LcheckString(2), state.LcheckString(3),
				state.LcheckString(4), state.LcheckString(5));
	}

	public String Lineage() {
		return getString(R.string.LANGUAGE);
	}

	public void getLineage() {
		InputObject input = callLua(InputObject.ACTION_LANGUAGE);
		// The resource string must be a plain integer or parseInt throws; with the ja resources
		// "4" becomes 4.
		input.LANGUAGE = Integer.parseInt(Lineage());
		renderer.feedInput(input);
	}

	/**
	 * Copies the three accelerometer axes into a pooled event; if the pool is empty the sensor
	 * callback waits on take().
	 */
	private SensorEventListener sensorListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			try {
				InputObject input = inputObjectPool.take();
				input.eventType = InputObject.EVENT_TYPE_SENSOR;
				input.sensorX = event.values[0];
				input.sensorY = event.values[1];
				input.sensorZ = event.values[2];
				renderer.feedInput(input);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * true registers the shared listener for the accelerometer at game rate; false removes it, so
	 * later readings no longer reach the script.
	 */
	public void CallSensor(boolean on) {
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if (on) {
			sensorManager.registerListener(sensorListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
		} else {
			sensorManager.unregisterListener(sensorListener);
		}
	}

	/** 在 UI 執行緒顯示訊息，按鈕按下時執行 onYes（可為 null） */
	private void showAlert(final String message, final DialogInterface.OnClickListener onYes) {
		// Posted to the UI thread so callers on any thread can use it; the dialog is not
		// cancelable, so only the yes button closes it, and a null listener just dismisses.
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(NmlActivity.this).setCancelable(false)
						.setTitle(R.string.message).setMessage(message)
						.setPositiveButton(R.string.yes, onYes).show();
			}
		});
	}

	public void getMessage(String message) {
		showAlert(message, null);
	}

	public void OpenURL(String address) {
		// The address is parsed as-is and handed to whichever app handles ACTION_VIEW.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLevel() {
		return level;
	}

	public void BackTbl(int coin, int combo, int time, int score, boolean b) {
		// LinkedHashMap keeps insertion order, so back.tbl lists coin, combo, time, score and b in
		// that order; b becomes "true" or "false".
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("coin", String.valueOf(coin));
		map.put("combo", String.valueOf(combo));
		map.put("time", String.valueOf(time));
		map.put("score", String.valueOf(score));
		map.put("b", String.valueOf(b));
		new LuaTableParser().parseMap("data/data/" + getPackageName() + "/files/back.tbl", map);
	}

	/** 版本與伺服器最新版不同時先顯示更新內容，之後開始遊戲 */
	public void ThanVersonName(String version, String content) {
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// With matching versions the game starts at once; otherwise the server's content is shown
		// first and StartGame is queued only when yes is pressed.
		if (version.equals(versionName)) {
			StartLua("StartGame");
			return;
		}
		showAlert(content, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				StartLua("StartGame");
			}
		});
	}

	public void FinishAlert() {
		// Pressing the only button closes the activity, so the game ends after this message.
		showAlert(getString(R.string.havenetwork), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
	}
}
