package com.welrarel.widgets;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelrarelPadViewTest {

	@Test
	public void onlyTheHandleGrabsAndOnlyADropOnATargetTriggers() {
		final List<String> events = new ArrayList<String>();
		WelrarelPadView pad = new WelrarelPadView(RuntimeEnvironment.getApplication());
		pad.layout(0, 0, 200, 200);
		pad.setOnTriggerListener(new WelrarelPadView.OnTriggerListener() {
			public void onGrabbed(View view, int handle) {
				events.add("grabbed");
			}

			public void onReleased(View view, int handle) {
				events.add("released");
			}

			public void onTrigger(View view, int target) {
				events.add("trigger " + target);
			}

			public void onGrabbedStateChange(View view, int handle) {
			}

			public void onFinishFinalAnimation() {
				events.add("reset");
			}
		});

		// a touch beside the handle, then a drop halfway to the answer target, then one on the top target
		touch(pad, MotionEvent.ACTION_DOWN, 170, 100);
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 140, 100);
		touch(pad, MotionEvent.ACTION_UP, 140, 100);
		touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pad, MotionEvent.ACTION_MOVE, 100, 20);
		touch(pad, MotionEvent.ACTION_UP, 100, 20);

		assertEquals("[grabbed, released, reset, grabbed, released, trigger 1]", events.toString());
	}

	static void touch(View pad, int action, float x, float y) {
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}
}
