/*
 * Plays a one-time entry animation on the rows the list has laid out, after its next layout pass,
 * with a linear interpolator and longer durations further down.
 */
package com.lanraria.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;

import com.lanraria.common.R;

/**
 * 带进场动画的listview
 *
 */
public class AnimListView extends ListView {

    public AnimListView(Context context) {
        super(context);
    }

    public AnimListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void postEnterWithAnim() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first limits the effect to the first layout after the
                // call; later layouts would start it again.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                for (int i = 0; i < getChildCount(); i++) {
                    Animation enterAnim = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_left);
                    // Each child gets its own loaded copy so durations can differ: child 0 runs
                    // 300 ms, child 2 runs 900 ms.
                    enterAnim.setDuration(300 * i + 300);
                    enterAnim.setInterpolator(new LinearInterpolator());
                    AnimListView.this.getChildAt(i).startAnimation(enterAnim);
                }
            }
        });
    }
}
