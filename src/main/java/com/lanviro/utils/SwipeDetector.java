/*
 * Touch listener that compares where a finger went down and where it came up, then forwards the
 * gesture to a SwipeInterface callback. Horizontal movement over the threshold takes priority over
 * vertical movement, and a gesture that is short on both axes is reported as a click.
 */
package com.lanviro.utils;

import android.view.MotionEvent;
import android.view.View;

public class SwipeDetector implements View.OnTouchListener {
	private float downX, downY, upX, upY;

	private SwipeInterface activity;
	/**
	 * A move along an axis must be strictly more than this many pixels to count as a swipe.
	 */
	static final int MIN_DISTANCE = 100;

	public SwipeDetector(SwipeInterface activity) {
		this.activity = activity;
	}

	public void onRightToLeftSwipe(View v) {
		Logger.info("RightToLeftSwipe!");
		activity.left(v);
	}

	public void onLeftToRightSwipe(View v) {
		Logger.info("LeftToRightSwipe!");
		activity.right(v);
	}

	public void onTopToBottomSwipe(View v) {
		Logger.info("onTopToBottomSwipe!");
		activity.down(v);
	}

	public void onBottomToTopSwipe(View v) {
		Logger.info("onBottomToTopSwipe!");
		activity.up(v);
	}
	
	public void onClickTouch(View v) {
        Logger.info("onClickTouch!");
        activity.clickTouch(v);
    }	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			// Returning true claims the gesture, so the matching ACTION_UP reaches this listener;
			// any other action falls through to false.
			return true;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();

			// Each delta is the down position minus the up position, so a rightward move is
			// negative: down at x=300 and up at x=150 gives +150, which is over 100, so it counts
			// as right-to-left.
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// swipe horizontal?
			if (Math.abs(deltaX) > MIN_DISTANCE) {
				// left or right?
				if (deltaX < 0) {
					this.onLeftToRightSwipe(v);
					return true;
				}
				if (deltaX > 0) {
					this.onRightToLeftSwipe(v);
					return true;
				}
			} else {
				Logger.info("Swipe was only " + Math.abs(deltaX)
						+ " long, need at least " + MIN_DISTANCE);
			}

			// swipe vertical?
			if (Math.abs(deltaY) > MIN_DISTANCE) {
				// top or down?
				if (deltaY < 0) {
					this.onTopToBottomSwipe(v);
					return true;
				}
				if (deltaY > 0) {
					this.onBottomToTopSwipe(v);
					return true;
				}
			} else {
				Logger.info("Swipe was only " + Math.abs(deltaY)
						+ " long, need at least " + MIN_DISTANCE);
				 // Reached only when neither axis exceeded MIN_DISTANCE.
				 this.onClickTouch(v);

			}
		}

		}

		return false;
	}
}
