/*
 * Host stand-in: the phone. Under Robolectric it starts NmlActivity (its media player plays any source), calls the renderer with a GL10
 * stand-in as the GL thread would, and passes touches, tilts, dialog input and intents. Run through
 * stubs/device.sh, it reads commands on standard input, one a line, draws one frame after each, and
 * prints the log, each dialog, toast and started intent, and each frame's draws.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.weldania.android.nml.NmlActivity;
import com.weldania.android.nml.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Device {
	public ActivityController<NmlActivity> controller;
	public NmlActivity activity;
	public GLSurfaceView.Renderer renderer;
	public final GLRecorder gl = new GLRecorder();
	private Sensor accelerometer;
	private int frames;
	private int dialogsSeen;
	private int toastsSeen;

	/** Starts NmlActivity as the launcher would and opens its GL surface. */
	public static Device start() {
		Device device = new Device();
		device.accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE))
				.addSensor(device.accelerometer);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		device.controller = Robolectric.buildActivity(NmlActivity.class).setup();
		device.activity = device.controller.get();
		ViewGroup content = device.activity.findViewById(android.R.id.content);
		device.renderer = ((ShadowGLView) Shadow.extract(content.getChildAt(0))).getRenderer();
		device.renderer.onSurfaceCreated(device.gl.gl, null);
		View decor = device.activity.getWindow().getDecorView();
		device.renderer.onSurfaceChanged(device.gl.gl, decor.getWidth(), decor.getHeight());
		return device;
	}

	/** Runs what waits on the main looper, draws one frame as the GL thread does, and runs it again. */
	public List<String> frame() {
		shadowOf(Looper.getMainLooper()).idle();
		gl.draws.clear();
		renderer.onDrawFrame(gl.gl);
		frames++;
		shadowOf(Looper.getMainLooper()).idle();
		return gl.draws;
	}

	/** A touch in screen pixels: action is MotionEvent.ACTION_DOWN, ACTION_MOVE or ACTION_UP. */
	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	public void tilt(float x, float y, float z) {
		shadowOf((SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).build());
	}

	/** The dialog on screen that takes input, the last shown that is still showing. */
	public AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i) instanceof AlertDialog
					&& !(shown.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	public void type(String text) {
		findEditText(dialog().getWindow().getDecorView()).setText(text);
	}

	private static EditText findEditText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = findEditText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses the button of the dialog on screen that shows R.string.yes or R.string.no. */
	public void press(boolean yes) {
		String label = activity.getString(yes ? R.string.yes : R.string.no);
		AlertDialog dialog = dialog();
		for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE,
				AlertDialog.BUTTON_NEUTRAL }) {
			Button button = dialog.getButton(which);
			if (button != null && label.contentEquals(button.getText())) {
				button.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
	}

	/** An ACTION_VIEW intent to the activity that the manifest registers for it. */
	public Activity open(String url) throws ClassNotFoundException {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);
		Class<? extends Activity> target = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(target, intent).setup().get();
	}

	/** Lets background threads finish for ms milliseconds, running the main looper. */
	public void waitFor(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Prints what the player would see since the last call: dialogs, toasts and started intents. */
	private void report() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (; dialogsSeen < shown.size(); dialogsSeen++) {
			Dialog dialog = shown.get(dialogsSeen);
			CharSequence message = dialog instanceof AlertDialog
					? shadowOf((AlertDialog) dialog).getMessage() : null;
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + (message == null ? "" : " / " + message));
		}
		if (ShadowToast.shownToastCount() > toastsSeen) {
			toastsSeen = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("intent: " + intent.getAction() + " " + intent.getData());
		}
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		if (System.getProperty("qualifiers") != null) {
			RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		}
		Device device = start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while (true) {
			device.report();
			System.out.println("frame " + device.frames + ": " + device.frame());
			device.report();
			System.out.print("> ");
			System.out.flush();
			if ((line = in.readLine()) == null) {
				break;
			}
			try {
				device.command(line.trim());
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
	}

	/** Carries out one command line of stubs/device.sh. */
	private void command(String line) throws Exception {
		String[] word = line.split(" ", 2);
		String[] arg = word.length > 1 ? word[1].split(" ") : new String[0];
		if (word[0].equals("frame")) {
			for (int i = 1; i < (arg.length > 0 ? Integer.parseInt(arg[0]) : 1); i++) {
				System.out.println("frame " + frames + ": " + frame());
			}
		} else if (word[0].equals("touch")) {
			int action = arg[0].equals("down") ? MotionEvent.ACTION_DOWN
					: arg[0].equals("move") ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			touch(action, Float.parseFloat(arg[1]), Float.parseFloat(arg[2]));
		} else if (word[0].equals("tilt")) {
			tilt(Float.parseFloat(arg[0]), Float.parseFloat(arg[1]), Float.parseFloat(arg[2]));
		} else if (word[0].equals("type")) {
			type(word[1]);
		} else if (word[0].equals("press")) {
			press(arg[0].equals("yes"));
		} else if (word[0].equals("open")) {
			open(arg[0]);
		} else if (word[0].equals("pause")) {
			controller.pause();
		} else if (word[0].equals("resume")) {
			controller.resume();
		} else if (word[0].equals("wait")) {
			waitFor(Long.parseLong(arg[0]));
		} else if (word[0].length() > 0) {
			System.out.println("commands: frame [N], touch down|move|up X Y, tilt X Y Z, type TEXT, "
					+ "press yes|no, open URL, pause, resume, wait MS");
		}
	}
}
