/*
 * Takes MotionEvents one at a time, reports ongoing scaling, accepts a listener.
 */
package com.lanraria.common.widget.photoview;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);

}
