/*
 * Tests TouchEventHelper on a 960x640 screen by feeding single-pointer MotionEvents to
 * touchHandle. All events share one InputObject, and its action, x and y are checked along with
 * touchHandle's boolean result.
 */
package com.weldania.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchEventHelperTest {
	private final TouchEventHelper helper = new TouchEventHelper();
	private final InputObject input = new InputObject(null);

	public TouchEventHelperTest() {
		helper.setScreenWidth(960);
		helper.setScreenHeight(640);
	}

	private boolean touch(int action, float x, float y) {
		// The helper keeps state between calls within a test, so the order of events decides each
		// result.
		return helper.touchHandle(input, MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void panStartsOnlyWhenOneStepPassesSeven() {
		assertTrue(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// Each move is measured from the previous event, not from the down point. The x steps of 5
		// and the y step of exactly 7 give false even though x has moved 15 in total.
		assertFalse(touch(MotionEvent.ACTION_MOVE, 105, 100));
		assertFalse(touch(MotionEvent.ACTION_MOVE, 110, 100));
		assertFalse(touch(MotionEvent.ACTION_MOVE, 115, 100));
		assertFalse(touch(MotionEvent.ACTION_MOVE, 115, 107));
		// This step is 8 (from y 107 to 99), which is over 7, so panning starts here.
		assertTrue(touch(MotionEvent.ACTION_MOVE, 115, 99));
		assertEquals(InputObject.ACTION_PAN_START, input.action);
		assertTrue(touch(MotionEvent.ACTION_MOVE, 116, 99));
		assertEquals(InputObject.ACTION_PAN_MOVE, input.action);
		assertTrue(touch(MotionEvent.ACTION_UP, 116, 99));
		assertEquals(InputObject.ACTION_PAN_END, input.action);
		assertTrue(touch(MotionEvent.ACTION_DOWN, 200, 200));
		// A (5, 3) step stays under the threshold, so the lift is a touch-up reported at the down
		// point (200, 200), not at (205, 203).
		assertTrue(touch(MotionEvent.ACTION_UP, 205, 203));
		assertEquals(InputObject.ACTION_TOUCH_UP, input.action);
		assertEquals(200, input.x, 0);
		assertEquals(200, input.y, 0);
	}

	@Test
	public void multiTouchIsIgnored() {
		MotionEvent.PointerProperties[] properties = { new MotionEvent.PointerProperties(),
				new MotionEvent.PointerProperties() };
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// Two pointers go down in one event, and the helper returns false.
		assertFalse(helper.touchHandle(input, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, properties,
				coords, 0, 0, 1, 1, 0, 0, 0, 0)));
	}
}
