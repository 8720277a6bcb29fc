package com.lanraria.common.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Scroll view whose first child can be dragged past the top or bottom edge and animates back on
 * release. The parent class is used only for its scroll position.
 */
public class BounceScrollView extends ListenScrollView {
    private static final float MOVE_FACTOR = 0.5f;// the content moves by this fraction of the finger movement
    private static final int ANIM_TIME = 300;// duration of the bounce-back animation

    public interface OnOverScrolllistener {
        /**
         * 滚动监听
         *
         * @param overscrollY >0表示向下拉
         */
        void onOverScroll(float overscrollY);
    }

    private View contentView;// first child of the scroll view
    private Rect originalRect = new Rect();
    private float startY;
    private float originalY = 0;
    private boolean canPullDown = false; // whether the content is at the top
    private boolean canPullUp = false;// whether the content is at the bottom
    private boolean isMoved = false;// whether the content was moved during this touch
    private boolean interceptEvent = true;// whether touch events may be intercepted
    private BounceScrollView.OnOverScrolllistener onOverScrolllistener;

    public BounceScrollView(Context context) {
        super(context);
    }

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BounceScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        if (contentView != null) {
            // The rest position is taken after every layout, from the laid-out top, so a layout
            // during a drag or a bounce keeps it. Dragging offsets from it and the bounce
            // animation returns to it.
            originalY = contentView.getTop();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (contentView == null) {
            return super.dispatchTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                canPullDown = isCanPullDown();
                canPullUp = isCanPullUp();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                // While a child has asked for no interception, moves pass through untouched, with
                // no bounce and no start point reset.
                if (!interceptEvent) {
                    return super.dispatchTouchEvent(ev);
                }
                if (canPullDown || canPullUp) {
                    float nowY = ev.getY();
                    // startY is reset on every move made away from an edge, so the drag distance
                    // counts from the point where the edge was reached.
                    int deltaY = (int) (nowY - startY);
                    boolean shouldMove = ((canPullDown && deltaY > 0) // at the top and dragging down
                            || (canPullUp && deltaY < 0) // at the bottom and dragging up
                            || (canPullUp && canPullDown)); // content does not fill the view

                    if (shouldMove) {
                        // With MOVE_FACTOR 0.5, a 100 px finger drag moves the content 50 px.
                        float offset = (deltaY * MOVE_FACTOR);
                        contentView.setY(originalY + offset);
                        if (onOverScrolllistener != null) {
                            onOverScrolllistener.onOverScroll(offset);
                        }
                        isMoved = true;
                        // after a noticeable drag, cancel the event so children stop handling it
                        if (Math.abs(deltaY) > 10) {
                            // Only the action is rewritten. The event still reaches super below,
                            // so children receive a cancel instead of this move.
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                        }
                    }
                } else {
                    // neither at the top nor at the bottom: restart tracking from here
                    startY = ev.getY();
                    canPullDown = isCanPullDown();
                    canPullUp = isCanPullUp();
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                interceptEvent = true;
                // finger lifted, or the gesture taken by a parent: animate the content back to its
                // original position
                if (isMoved) {
                    // Animates from the dragged position back to originalY. The listener sees the
                    // offset fall to 0.
                    ObjectAnimator yAnim = ObjectAnimator.ofFloat(contentView, "y", contentView.getY(), originalY);
                    if (onOverScrolllistener != null) {
                        yAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float v = (float) animation.getAnimatedValue();
                                onOverScrolllistener.onOverScroll(v - originalY);
                            }
                        });
                    }
                    yAnim.setDuration(ANIM_TIME);
                    yAnim.start();
                    contentView.setY(originalY);
                    canPullDown = false;
                    canPullUp = false;
                    isMoved = false;
                }
                break;
            default:
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Whether the content is scrolled to the top.
     */
    private boolean isCanPullDown() {
        // Also true when the content is shorter than the visible area plus scroll, so short
        // content can be pulled both ways.
        return getScrollY() == 0 || contentView.getHeight() < getHeight() + getScrollY();
    }

    /**
     * Whether the content is scrolled to the bottom.
     */
    private boolean isCanPullUp() {
        // True once the content's bottom edge is within the visible area.
        return contentView.getHeight() <= getHeight() + getScrollY();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // Mirrors a child's request into the flag used by interception and by move handling. Up
        // and cancel set it back to true.
        interceptEvent = !disallowIntercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptEvent && super.onInterceptTouchEvent(ev);
    }

    public void setOnOverScrolllistener(OnOverScrolllistener onOverScrolllistener) {
        this.onOverScrolllistener = onOverScrolllistener;
    }
}
