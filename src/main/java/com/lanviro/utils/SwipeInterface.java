/*
 * Callbacks that SwipeDetector invokes for each swipe direction and for a short tap.
 */
package com.lanviro.utils;

import android.view.View;

public interface SwipeInterface {
    public void down(View v);

    public void left(View v);

    public void right(View v);
    
    public void up(View v);
    
    public void clickTouch(View v);
}
