/*
 * Callbacks that SwipeDetector makes for each swipe direction and for a tap.
 */
package com.lanviro.ui;

import android.view.View;

public interface SwipeInterface {
	
	public void left(View v);
	public void right(View v);
	public void up(View v);
	public void down(View v);
	public void clickTouch(View v);

}
