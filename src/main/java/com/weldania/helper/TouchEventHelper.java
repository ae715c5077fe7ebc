/*
 * Turns single-pointer MotionEvents into InputObject touch or pan records, telling a tap from a
 * drag. Positions are scaled into a 960 by 640 space using the sizes given to the setters.
 * ACTION_DOWN records the starting point. Each ACTION_MOVE is compared with the previous position
 * until one step moves more than 7 units, and from then on moves are pans. ACTION_UP emits either
 * a pan end or a touch up, then clears the state. Both setters need non-zero sizes before
 * touchHandle is called, because a zero size gives infinite or NaN positions.
 */
package com.weldania.helper;

import android.util.Log;
import android.view.MotionEvent;

public class TouchEventHelper {

	// 觸控畫面尺寸數值
	private int screenWidth, screenHeight;

	// 觸控與滑動座標值
	private float elapsed_X = 0;
	private float elapsed_Y = 0;

	private boolean panState = false;

	// 開始觸控的座標值
	private float began_X = 0;
	private float began_Y = 0;

	private void start(MotionEvent e, float touchX, float touchY) {
		began_X = e.getX();
		began_Y = e.getY();
		elapsed_X = touchX;
		elapsed_Y = touchY;
		panState = false;
	}

	private void end() {
		elapsed_X = 0;
		elapsed_Y = 0;
		panState = false;
		began_X = 0;
		began_Y = 0;
	}

	public void setScreenWidth(int width) {
		screenWidth = width;
	}

	public void setScreenHeight(int height) {
		screenHeight = height;
	}

	private boolean determinePan(float touchX, float touchY) {
		float moveX, moveY;
		moveX = touchX - elapsed_X;
		moveY = touchY - elapsed_Y;
		// A step counts as a pan only when it moves more than 7 units on either axis: going from x
		// 100 to 108 is a pan, but 100 to 107 is not. The last position is updated in both
		// branches, so slow movement never adds up to a pan.
		if (moveX > 7 || moveX < -7 || moveY > 7 || moveY < -7) {
			elapsed_X = touchX;
			elapsed_Y = touchY;
			return true;
		} else {
			elapsed_X = touchX;
			elapsed_Y = touchY;
			return false;
		}
	}

	public boolean touchHandle(InputObject inputObject, android.view.MotionEvent event){

		int touchX, touchY;
		// The scaled values are used only for pan detection. The InputObject still receives the
		// raw event coordinates through useEventWithAction.
		touchX = (int) (event.getX() / screenWidth * 960);
		touchY = (int) (event.getY() / screenHeight * 640);
		if (event.getPointerCount() < 2) { // multi touch 設定
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				start(event, touchX, touchY);
				inputObject.useEventWithAction(event, InputObject.ACTION_TOUCH_DOWN);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (panState) {
					inputObject.useEventWithAction(event,
							InputObject.ACTION_PAN_MOVE);
					return true;
				} else {
					if (determinePan(touchX, touchY)) {
						inputObject.useEventWithAction(event, InputObject.ACTION_PAN_START);
						panState = true;
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (panState) {
					inputObject.useEventWithAction(event,
							InputObject.ACTION_PAN_END);
					Log.i("LuaInfo", "OnPanEnded");
				} else {
					// A tap is reported at the point where it began, so small finger drift below
					// the pan threshold does not move it.
					event.setLocation(began_X, began_Y);
					inputObject.useEventWithAction(event,
							InputObject.ACTION_TOUCH_UP);
					Log.i("LuaInfo", "OnTouchEnded");
				}
				end();
				return true;

			}// touch event switch
		}// multi touch
		// false means inputObject was not filled. This happens for multi-touch, for a move below
		// the threshold, and for any other action.
		return false;
	}
}
