/*
 * Turns the down and up points of a touch into one swipe or a tap and forwards it to a
 * SwipeInterface, and each callback logs before forwarding. Horizontal travel over MIN_DISTANCE
 * takes priority over vertical travel. A tap is reported only when both directions stay within
 * MIN_DISTANCE.
 */
package com.lanviro.ui;

import android.view.MotionEvent;
import android.view.View;

import com.lanviro.utils.Logger;

public class SwipeDetector implements View.OnTouchListener {


	private SwipeInterface activity;
	static final int MIN_DISTANCE = 100;
	
	public SwipeDetector(SwipeInterface activity){
		this.activity = activity;
	}
	
	private float downX, downY, upX, upY;

	public void onRightToLeftSwipe(View v){
		Logger.info("RightToLeftSwipe!");
		activity.left(v);
	}

	public void onLeftToRightSwipe(View v){
		Logger.info("LeftToRightSwipe!");
		activity.right(v);
	}

	public void onTopToBottomSwipe(View v){
		Logger.info("onTopToBottomSwipe!");
		activity.down(v);
	}

	public void onBottomToTopSwipe(View v){
		Logger.info("onBottomToTopSwipe!");
		activity.up(v);
	}

	public void onClickTouch(View v){
		Logger.info("onClickTouch!");
		activity.clickTouch(v);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN: {
			downX = event.getX();
			downY = event.getY();
			// Returning true claims the gesture, so the later up event is delivered to this
			// listener.
			return true;
		}
		case MotionEvent.ACTION_UP: {
			upX = event.getX();
			upY = event.getY();

			// Each delta is start minus end, so a negative deltaX means the finger moved right.
			// For example, down at x=300 and up at x=120 gives 180, which is a right-to-left
			// swipe.
			float deltaX = downX - upX;
			float deltaY = downY - upY;

			// swipe horizontal?
			if(Math.abs(deltaX) > MIN_DISTANCE){
				// left or right
				if(deltaX < 0) {this.onLeftToRightSwipe(v); return true;}
				if(deltaX > 0) {this.onRightToLeftSwipe(v); return true;}
			}
			else {
				Logger.info("Swipe was only " + Math.abs(deltaX) + " long, need at least " + MIN_DISTANCE);
            }

			// swipe vertical?
			if(Math.abs(deltaY) > MIN_DISTANCE){
				// top or down
				if(deltaY < 0) {this.onTopToBottomSwipe(v); return true;}
				if(deltaY > 0) {this.onBottomToTopSwipe(v); return true;}
			}
			else {
				Logger.info("Swipe was only " + Math.abs(deltaY) + " long, need at least " + MIN_DISTANCE);
                this.onClickTouch(v);
            }
			break;
		}
		}
		// Move events and any other actions fall through here, unhandled.
		return false;
	}
}
