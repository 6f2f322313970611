package com.welrarel.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Glow pad of the incoming call screen: the user grabs the handle in the middle and drags it onto
 * one of the targets around it. Target 0 (right) answers, 2 (left) declines; 1 (top) and 3
 * (bottom) are free. ping() sends a ring of points outwards from the handle to draw the eye.
 */
public class WelrarelPadView extends View {

	/** The callbacks of the pad, each with the pad as the view. */
	public interface OnTriggerListener {
		void onGrabbed(View view, int handle);

		void onReleased(View view, int handle);

		void onTrigger(View view, int target);

		void onGrabbedStateChange(View view, int handle);

		void onFinishFinalAnimation();
	}

	private static final int[] TARGET_COLORS = { Color.rgb(0x2e, 0x9e, 0x3a), Color.GRAY,
			Color.rgb(0xd0, 0x30, 0x30), Color.GRAY };
	private static final long PING_MILLIS = 1200;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTriggerListener listener;
	private int pointsMultiplier = 1;
	private boolean grabbed;
	private float handleX, handleY;
	private long pingStart = -1;

	public WelrarelPadView(Context context) {
		super(context);
	}

	public WelrarelPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTriggerListener(OnTriggerListener listener) {
		this.listener = listener;
	}

	/** Number of points of the ping ring per quarter circle. */
	public void setPointsMultiplier(int multiplier) {
		this.pointsMultiplier = Math.max(1, multiplier);
	}

	public void ping() {
		pingStart = SystemClock.uptimeMillis();
		invalidate();
	}

	/** Puts the handle back in the middle; animate also sends a ping. */
	public void reset(boolean animate) {
		grabbed = false;
		handleX = 0;
		handleY = 0;
		if (animate) {
			ping();
		} else {
			invalidate();
		}
		if (listener != null) {
			listener.onFinishFinalAnimation();
		}
	}

	private float ringRadius() {
		return Math.min(getWidth(), getHeight()) / 2f * 0.8f;
	}

	private float handleRadius() {
		return ringRadius() / 4f;
	}

	/** Target under the handle's offset from the middle, or -1. */
	private int targetAt(float dx, float dy) {
		for (int i = 0; i < 4; i++) {
			double angle = Math.PI / 2 * i;
			float tx = (float) Math.cos(angle) * ringRadius();
			float ty = (float) -Math.sin(angle) * ringRadius();
			if (Math.hypot(dx - tx, dy - ty) <= handleRadius() * 1.5f) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dx = event.getX() - getWidth() / 2f;
		float dy = event.getY() - getHeight() / 2f;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (Math.hypot(dx, dy) > handleRadius() * 1.5f) {
				return false;
			}
			grabbed = true;
			if (listener != null) {
				listener.onGrabbed(this, 0);
				listener.onGrabbedStateChange(this, 1);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (grabbed) {
				// the handle follows the finger, no further out than the targets
				double distance = Math.hypot(dx, dy);
				float scale = distance > ringRadius() ? (float) (ringRadius() / distance) : 1f;
				handleX = dx * scale;
				handleY = dy * scale;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (grabbed) {
				int target = event.getActionMasked() == MotionEvent.ACTION_UP
						? targetAt(handleX, handleY) : -1;
				grabbed = false;
				if (listener != null) {
					listener.onReleased(this, 0);
					listener.onGrabbedStateChange(this, 0);
				}
				if (target >= 0 && listener != null) {
					listener.onTrigger(this, target);
				} else {
					reset(true);
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 4; i++) {
			double angle = Math.PI / 2 * i;
			paint.setColor(TARGET_COLORS[i]);
			canvas.drawCircle(cx + (float) Math.cos(angle) * ringRadius(),
					cy - (float) Math.sin(angle) * ringRadius(), handleRadius() * 0.8f, paint);
		}
		if (pingStart >= 0) {
			float progress = (SystemClock.uptimeMillis() - pingStart) / (float) PING_MILLIS;
			if (progress < 1f) {
				int points = 4 * pointsMultiplier;
				float r = handleRadius() + (ringRadius() - handleRadius()) * progress;
				paint.setColor(Color.argb((int) (255 * (1f - progress)), 0x33, 0x99, 0xff));
				for (int i = 0; i < points; i++) {
					double angle = 2 * Math.PI * i / points;
					canvas.drawCircle(cx + (float) Math.cos(angle) * r, cy + (float) Math.sin(angle) * r,
							handleRadius() / 8f, paint);
				}
				postInvalidateDelayed(30);
			} else {
				pingStart = -1;
			}
		}
		paint.setColor(grabbed ? Color.rgb(0x33, 0x99, 0xff) : Color.DKGRAY);
		canvas.drawCircle(cx + handleX, cy + handleY, handleRadius(), paint);
	}
}
