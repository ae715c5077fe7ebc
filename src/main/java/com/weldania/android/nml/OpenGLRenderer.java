/*
 * Renders a game whose logic lives in Lua scripts. onSurfaceCreated builds the Lua state, exposes
 * file paths and Android objects as Lua globals, runs object_factory.lua and then main.lua, and
 * calls Init. onSurfaceChanged sets up a 960 by 640 orthographic space with the origin at the top
 * left. Each onDrawFrame clears the screen, drains queued input into Lua callbacks, calls Lua's
 * Draw and lets LuaSupport act on Lua messages. Other threads hand events in through feedInput,
 * and a bounded queue guarded by a mutex passes them to the GL thread.
 */
package com.weldania.android.nml;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.weldania.helper.InputObject;
import com.weldania.lua.LuaScriptManager;
import com.weldania.lua.LuaSupport;

import java.util.concurrent.ArrayBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	/**
	 * These hold the surface size in pixels and are set through the setters. processInput divides
	 * touch coordinates by them, so they must be set before touch events are processed.
	 */
	private int screenWidth;
	private int screenHeight;

	// OpenGL Vars
	private GL10 gl;

	private static final String EVENT_TAG = "EventError";

	// Lua support
	private LuaScriptManager scriptMgr;
	private LuaSupport luaSupport;

	/** Resources for display density, metrics, etc. */
	private Resources res;

	/** Package name to use for resource and file path */
	private String packageName;

	private Context context;

	// Event handling vars
	private static final int INPUT_QUEUE_SIZE = 10;
	/**
	 * This is the handoff from UI and dialog threads to the GL thread, holding at most
	 * INPUT_QUEUE_SIZE pending events.
	 */
	private ArrayBlockingQueue<InputObject> inputQueue = new ArrayBlockingQueue<InputObject>(
			INPUT_QUEUE_SIZE);
	/**
	 * Both feedInput and processInput lock on this object.
	 */
	private Object inputQueueMutex = new Object();

	// Constructor:
	public OpenGLRenderer(Resources res, Context context, String packageName,
			LuaScriptManager scriptMgr) {
		this.res = res;
		this.context = context;
		this.packageName = packageName;
		this.scriptMgr = scriptMgr;

		this.luaSupport = new LuaSupport(res, context, packageName);
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	/**
	 * Called from threads other than the GL thread, for example the dialog click in ShowFriendId.
	 * put waits while the queue is full. If the wait is interrupted, the error is logged and the
	 * event is not queued.
	 */
	public void feedInput(InputObject io) {
		synchronized (this.inputQueueMutex) {
			try {
				this.inputQueue.put(io);
			} catch (InterruptedException e) {
				Log.e(EVENT_TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * Runs on the GL thread once per frame, from onDrawFrame, and empties the queue. Each event is
	 * dispatched to a Lua global function by name. The handler is called only when getFunction
	 * finds it, with the pushed values as its arguments in push order.
	 */
	private void processInput() {
		synchronized (this.inputQueueMutex) {
			ArrayBlockingQueue<InputObject> queue = this.inputQueue;
			while (!queue.isEmpty()) {
				try {
					InputObject event = queue.take();
					// 4: accelerometer, 3: app action, 1: key event, 2: motion event
					if (event.eventType == InputObject.EVENT_TYPE_SENSOR) {
						// The three accelerometer axes are passed in X, Y, Z order.
						if(scriptMgr.getFunction("Accelerometer")){
							scriptMgr.pushValue(event.sensorX);
							scriptMgr.pushValue(event.sensorY);
							scriptMgr.pushValue(event.sensorZ);
							scriptMgr.callFunction();
						}

					} else if (event.eventType == InputObject.EVENT_TYPE_CALLLUA) {
						switch (event.action) {
						case InputObject.ACTION_ONPAUSE:
							if (scriptMgr.getFunction("onPause")) {
								scriptMgr.callFunction();
							}
							break;
						// Account and password text both go to the same Lua SetKeyinValue, and
						// each text action is followed by SetInputBoxTouch with 0.0.
						case InputObject.ACTION_ACCOUNT:
							if (scriptMgr.getFunction("SetKeyinValue")) {
								scriptMgr.pushValue(event.account);
								scriptMgr.callFunction();
							}
							if (scriptMgr.getFunction("SetInputBoxTouch")) {
								scriptMgr.pushValue(0.0);
								scriptMgr.callFunction();
							}
							break;
						case InputObject.ACTION_PASSWORD:
							if (scriptMgr.getFunction("SetKeyinValue")) {
								scriptMgr.pushValue(event.password);
								scriptMgr.callFunction();
							}
							if (scriptMgr.getFunction("SetInputBoxTouch")) {
								scriptMgr.pushValue(0.0);
								scriptMgr.callFunction();
							}
							break;
						case InputObject.ACTION_LOGINVALUE:
							// The activity's setLoginValue runs only after Lua's GetAccount has
							// been called.
							if (scriptMgr.getFunction("GetAccount")) {
								scriptMgr.callFunction();
								NmlActivity.getInstance().setLoginValue();
							}
							if (scriptMgr.getFunction("SetInputBoxTouch")) {
								scriptMgr.pushValue(0.0);
								scriptMgr.callFunction();
							}
							break;
						case InputObject.ACTION_WRITEDEVICEID:
							// After WriteDeviceId receives the device id and friend value, the
							// activity starts the Lua functions SetLoginSuccess and then PlayGame.
							if (scriptMgr.getFunction("WriteDeviceId")) {
								scriptMgr.pushValue(event.deviceId);
								scriptMgr.pushValue(event.friend);
								scriptMgr.callFunction();
								NmlActivity.getInstance().StartLua(
										"SetLoginSuccess");
								NmlActivity.getInstance().StartLua("PlayGame");
							}
							if (scriptMgr.getFunction("SetInputBoxTouch")) {
								scriptMgr.pushValue(0.0);
								scriptMgr.callFunction();
							}
							break;
						case InputObject.ACTION_LUANAME:
							// Calls a Lua function whose name is carried by the event, with no
							// arguments.
							if (scriptMgr.getFunction(event.LuaName)) {
								scriptMgr.callFunction();
							}
							break;

						case InputObject.ACTION_LANGUAGE:
							if (scriptMgr.getFunction("SetLanguage")) {
								scriptMgr.pushValue(event.LANGUAGE);
								scriptMgr.callFunction();
							}
						}

					} else if (event.eventType == InputObject.EVENT_TYPE_KEY) {
						// key events are ignored
					} else if (event.eventType == InputObject.EVENT_TYPE_TOUCH) {
						// Scales pixel coordinates to the 960 by 640 space set by glOrthof in
						// onSurfaceChanged. For example, on a 1920 by 1080 surface a touch at
						// (960, 540) becomes (960/1920*960, 540/1080*640) = (480, 320).
						int mX = (int) (event.x / screenWidth * 960);
						int mY = (int) (event.y / screenHeight * 640);
						switch (event.action) {
						case InputObject.ACTION_TOUCH_DOWN:
							if (scriptMgr.getFunction("OnTouchesBegan")) {
								scriptMgr.pushValue(mX);
								scriptMgr.pushValue(mY);
								scriptMgr.callFunction();
							}
							break;
						case InputObject.ACTION_TOUCH_UP:
							if (scriptMgr.getFunction("OnTouchesEnded")) {
								scriptMgr.pushValue(mX);
								scriptMgr.pushValue(mY);
								scriptMgr.callFunction();
							}
							break;
						case InputObject.ACTION_PAN_START:
							if (scriptMgr.getFunction("OnPanBegan")) {
								scriptMgr.pushValue(mX);
								scriptMgr.pushValue(mY);
								scriptMgr.callFunction();
							}
							break;
						case InputObject.ACTION_PAN_MOVE:
							if (scriptMgr.getFunction("OnPanMove")) {
								scriptMgr.pushValue(mX);
								scriptMgr.pushValue(mY);
								scriptMgr.callFunction();
							}
							break;
						case InputObject.ACTION_PAN_END:
							if (scriptMgr.getFunction("OnPanEnded")) {
								scriptMgr.pushValue(mX);
								scriptMgr.pushValue(mY);
								scriptMgr.callFunction();
							}
							break;

						}
					}

					// Every event that completes dispatch, including ignored key events, is
					// cleared and returned to its pool so producers such as ShowFriendId can take
					// it again.
					event.reset();
					event.returnToPool();

				} catch (InterruptedException e) {
					Log.e(EVENT_TAG, e.getMessage(), e);
				} catch (Exception e) {
					Log.e(EVENT_TAG, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Each frame runs in this order: clear, process input, Lua Draw, then Lua message handling.
	 */
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();

		// check input
		processInput();

		// draw
		this.scriptMgr.callFunction("Draw");

		// ------Lua message Support ----------
		this.luaSupport.changeLua(this.scriptMgr);

		gl.glPopMatrix();
	}

	/**
	 * Enables the vertex, texture coordinate and color arrays, texturing and blending that the Lua
	 * drawing code uses. glOrthof with bottom 640 and top 0 puts the origin at the top left with y
	 * growing downward. Lua therefore always draws in a 960 by 640 space, whatever the viewport
	 * size.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		// --------------------------
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		gl.glEnable(GL10.GL_BLEND);
		// -------------------------------
		gl.glViewport(0, 0, width, height);

		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(0.0f, 960.0f, 640.0f, 0.0f, -10.0f, 10.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	/**
	 * The Lua state is initialized here, so it is rebuilt whenever GL creates a new surface.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0f, 0f, 1f, 0.5f);
		gl.glClearDepthf(1.0f);

		// obtain GL10 for our luaState
		this.gl = gl;
		// ------Lua message Support ----------
		this.luaSupport.setGL(this.gl);

		// init our lua state
		this.scriptMgr.initialize();
		// add some values for our lua state
		this.scriptMgr.setValue("m_ResourcePath", "data/data/" + packageName
				+ "/files");
		this.scriptMgr.setValue("m_DocumentPath", "data/data/" + packageName
				+ "/files");
		this.scriptMgr.setValue("android_Resource", this.res);
		this.scriptMgr.setValue("android_GL10", this.gl);
		this.scriptMgr.setValue("android_Context", this.context);
		this.scriptMgr.setValue("android_PackageName", this.packageName);
		// run our main lua

		this.scriptMgr.runFromFile("object_factory.lua");
		this.scriptMgr.runFromFile("main.lua");
		this.scriptMgr.callFunction("Init");
	}
}
