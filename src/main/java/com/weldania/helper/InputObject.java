/*
 * Holds one input event (key, touch, sensor, or an account or script request) in a mutable record
 * that can be reused through a shared ArrayBlockingQueue. Each instance keeps the queue it belongs
 * to, so returnToPool can put it back. reset clears most fields. The useEvent overloads turn
 * Android KeyEvent and MotionEvent actions into this class's own action codes. useEventWithAction
 * lets a caller such as TouchEventHelper choose the code, for example a pan start.
 */
package com.weldania.helper;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.concurrent.ArrayBlockingQueue;

public class InputObject {

	public static final byte EVENT_TYPE_KEY = 1;
	public static final byte EVENT_TYPE_TOUCH = 2;
	public static final byte EVENT_TYPE_CALLLUA = 3;
	public static final byte EVENT_TYPE_SENSOR = 4;

	public static final int ACTION_KEY_DOWN = 1;
	public static final int ACTION_KEY_UP = 2;
	public static final int ACTION_TOUCH_DOWN = 3;
	public static final int ACTION_TOUCH_MOVE = 4;
	public static final int ACTION_TOUCH_UP = 5;
	public static final int ACTION_PAN_START = 6;
	public static final int ACTION_PAN_MOVE = 7;
	public static final int ACTION_PAN_END = 8;
	public static final int ACTION_LANGUAGE = 9;
	public static final int ACTION_KEY_BACK = 10;
	public static final int ACTION_ONPAUSE = 11;
	public static final int ACTION_ACCOUNT = 12;
	public static final int ACTION_PASSWORD = 13;
	public static final int ACTION_LOGINVALUE = 14;
	public static final int ACTION_WRITEDEVICEID = 15;
	public static final int ACTION_LUANAME = 16;

	public byte eventType;
	public long time;
	public int action;
	public int keyCode;
	public float x;
	public float y;
	public float sensorX;
	public float sensorY;
	public float sensorZ;
	public String account;
	public String password;
	public String friend;
	public String deviceId;
	public String LuaName;

	/**
	 * The queue this object returns itself to. The constructor sets it, and reset leaves it alone.
	 */
	public ArrayBlockingQueue<InputObject> pool;

	public int LANGUAGE;

	public InputObject(ArrayBlockingQueue<InputObject> pool) {

		this.pool = pool;

	}

	/**
	 * Leaves sensorX, sensorY, sensorZ and pool untouched. The string fields become empty, never null.
	 */
	public void reset() {

		eventType = 0;
		time = 0;
		action = 0;
		keyCode = 0;
		x = 0.0f;
		y = 0.0f;
		
		LANGUAGE = 0;
		account="";
		password = "";
		deviceId = "";
		friend = "";
		LuaName = "";
		

	}

	public void useEvent(KeyEvent event) {

		this.eventType = EVENT_TYPE_KEY;
		// Key actions other than down and up, such as ACTION_MULTIPLE, are stored as action 0.
		int keyAction = event.getAction();
		switch (keyAction) {
		case KeyEvent.ACTION_DOWN:
			this.action = ACTION_KEY_DOWN;
			break;
		case KeyEvent.ACTION_UP:
			this.action = ACTION_KEY_UP;
			break;
		default:
			this.action = 0;
			break;
		}
		this.time = event.getEventTime();
		this.keyCode = event.getKeyCode();

	}

	public void useEvent(MotionEvent event) {

		this.eventType = EVENT_TYPE_TOUCH;
		// getAction() keeps the pointer-index bits, so secondary-pointer down and up events match
		// none of these cases and become action 0.
		int motionAction = event.getAction();
		switch (motionAction) {
		case MotionEvent.ACTION_DOWN:
			this.action = ACTION_TOUCH_DOWN;
			break;
		case MotionEvent.ACTION_UP:
			this.action = ACTION_TOUCH_UP;
			break;
		case MotionEvent.ACTION_MOVE:
			this.action = ACTION_TOUCH_MOVE;
			break;
		default:
			this.action = 0;
			break;
		}
		this.time = event.getEventTime();
		// Coordinates are raw view pixels, truncated to whole numbers and stored back in float
		// fields.
		this.x = (int) event.getX();
		this.y = (int) event.getY();

	}

	public void useEventWithAction(MotionEvent event, int action) {

		this.eventType = EVENT_TYPE_TOUCH;
		this.action = action;
		this.time = event.getEventTime();
		this.x = (int) event.getX();
		this.y = (int) event.getY();

	}

	/**
	 * i selects one of the batched samples older than the current position, and must be below
	 * event.getHistorySize().
	 */
	public void useEventHistory(MotionEvent event, int i) {
		this.eventType = EVENT_TYPE_TOUCH;
		this.action = ACTION_TOUCH_MOVE;
		this.time = event.getHistoricalEventTime(i);
		this.x = (int) event.getHistoricalX(i);
		this.y = (int) event.getHistoricalY(i);
	}

	public void returnToPool() {
		// ArrayBlockingQueue.add throws IllegalStateException when the queue is already full.
		pool.add(this);
	}

}
