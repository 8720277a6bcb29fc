/*
 * Shifts itself up through its translation when a layout pass follows a recent tap, and eases back
 * to 0 on the next layout while shifted. dispatchTouchEvent records each down position and feeds a
 * gesture detector, whose single tap raises a flag that a handler clears after one second.
 * onSizeChanged keeps the tallest height seen and holds off the shift for one second after each
 * size change. onLayout shifts only after a two-second start-up delay, with a tap pending and user
 * clicks allowed.
 */
package com.lanraria.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * Layout that shifts itself vertically through its translation after a tap, and eases back to 0
 * on the next layout while shifted.
 */
public class ListenKeyBordFrameLayout extends FrameLayout {

    /**
     * Length of each shift animation, in milliseconds.
     */
    private static final long SMOOTH_SCROLL_DURING = 250;
    private MHandler handler = new MHandler(this);
    /**
     * Tallest height seen, so the shift target stays tied to the full height after the layout
     * shrinks.
     */
    private int maxH = 0;
    /**
     * Mirrors the translation; smoothScrollToY starts each animation from it.
     */
    private float mScrollY = 0;
    private float mTapY = 0;// 这个值作为大体方向的判断参数，因为只有大体方向判断正确才有可能调整正确，完全精确的计算能力不够
    private boolean initFinish = false;//是否异步初始化过了
    private boolean singleTap = false;//是否有在控制范围内单击过
    private boolean userClick = true;//是否在点击某个edittext
    /**
     * True for one second after each size change; while true, onLayout does not shift.
     */
    private boolean canScrollSelf = false;
    private GestureDetector detector;

    public ListenKeyBordFrameLayout(Context context) {
        this(context, null);
    }

    public ListenKeyBordFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts in the first two seconds after construction never shift.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                initFinish = true;
            }
        }, 2000);

        detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            public boolean onSingleTapUp(MotionEvent e) {
                // Dropping a pending clear restarts the one-second window on each tap, so an
                // earlier tap's message cannot end it early.
                handler.removeMessages(1);
                singleTap = true;
                handler.sendEmptyMessageDelayed(1, 1000);
                return true;
            }
        });

    }

    public void setSingleTap(boolean singleTap) {
        this.singleTap = singleTap;
    }

    public void setCanScrollSelf(boolean canScrollSelf) {
        this.canScrollSelf = canScrollSelf;
    }


    public void requestAllowPostScroll(boolean allow) {
        userClick = allow;
        // Passing false turns the shift off; message 2 passes true after one second.
        if (!allow) handler.sendEmptyMessageDelayed(2, 1000);
    }

    public void smoothScrollToY(float y) {
        // Starts from mScrollY, and each frame writes both it and the translation so they stay equal.
        ValueAnimator yAnim = ValueAnimator.ofFloat(mScrollY, y);
        yAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                setTranslationY(mScrollY = v);
            }
        });
        yAnim.setDuration(SMOOTH_SCROLL_DURING);
        yAnim.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > maxH) maxH = h;
        canScrollSelf = true;
        // Restarting message 3 keeps canScrollSelf true until one second after the last size
        // change.
        handler.removeMessages(3);
        handler.sendEmptyMessageDelayed(3, 1000);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d("px", "onLayout" + changed + "," + left + "," + top + "," + right + "," + bottom);
        // A nonzero translation means a shift is still applied. This layout then only returns to 0
        // and does not shift again.
        mScrollY = getTranslationY();
        if (mScrollY != 0) { //如果在往上移动了
            Log.d("px", "mScrollY" + mScrollY);
            smoothScrollToY(0);
            Log.d("px", "onKeyBordHide");
            return;
        }
        if (initFinish && userClick && singleTap) {
            if (!canScrollSelf) {
                onKeyBordShow(changed, left, top, right, bottom);
                // Aims the tap point at 40% of maxH: with maxH 2000 and a tap at 1200, v is -400,
                // moving the layout up 400; a tap at 500 gives 300, so only a 10-pixel nudge up.
                float v = maxH * 0.40f - mTapY;
                if (v < 0)
                    smoothScrollToY(v);
                else
                    smoothScrollToY(-10);
            }
        }
    }

    private void onKeyBordShow(boolean changed, int left, int top, int right, int bottom) {
        Log.d("px", "onKeyBordShow,tap:" + mTapY + ",mScrollY=" + mScrollY);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getY is relative to this layout, the same frame that maxH is measured in.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) mTapY = ev.getY();
        detector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Applies delayed flag changes by message code: 1 clears the tap flag, 2 re-allows shifting, 3
     * clears canScrollSelf, 0 sets the tap flag. The layout is held weakly so queued messages do
     * not keep it reachable.
     */
    static class MHandler extends Handler {
        WeakReference<ListenKeyBordFrameLayout> frameLayout;

        public MHandler(ListenKeyBordFrameLayout frameLayout) {
            this.frameLayout = new WeakReference<>(frameLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message once the layout has been collected.
            if (frameLayout.get() == null) return;
            switch (msg.what) {
                case 0:
                    frameLayout.get().setSingleTap(true);
                    break;
                case 1:
                    frameLayout.get().setSingleTap(false);
                    break;
                case 2:
                    frameLayout.get().requestAllowPostScroll(true);
                    break;
                case 3:
                    frameLayout.get().setCanScrollSelf(false);
                    break;
            }
        }
    }
}
