/*
 * Shows a single row of max square cells from a grid fed by an inner adapter, with a thumb that
 * slides across them to mark a progress value counted in cells. When built from XML, attributes
 * are read first; then init builds rootlayout holding lowerLayout, which carries the background
 * and the thumb holder, and the grid, and their child order decides whether the thumb draws over
 * or under the cells. onMeasure derives row, cell and thumb sizes from the space given, and
 * setProgress maps a cell position onto the holder's horizontal translation, directly or through
 * an animation.
 */
package com.lanraria.common.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanraria.common.R;
import com.lanraria.common.util.CircleColorDrawable;

@SuppressLint("NewApi")
public class ProgressIndicator extends FrameLayout {
    /**
     * 滑块宽度占比，比如说0.5表示0到n-0.5
     */
    private float thumpColume = 1f;
    /**
     * Cell count and grid column count; construction from XML uses 4 as the default instead.
     */
    private int max = 12;
    /**
     * When true the grid sits behind lowerLayout, so the thumb draws over the cells.
     */
    private boolean thumpFront = false;
    /**
     * Last thumb resource or color set; setting either one resets the other to -1.
     */
    private int thumpRes = -1;
    private int thumpColor = -1;
    /**
     * Used for cells only while indicatorDrawable is null.
     */
    private int indicatorRes = R.drawable.round_ring_red;
    /**
     * Half of it pads each side of every cell and of the thumb holder.
     */
    private float indicatorSpace;
    private GridView gridView;
    /**
     * Built in onMeasure and shared by rootlayout and lowerLayout; its width is the row width that
     * setProgress maps against.
     */
    private FrameLayout.LayoutParams layoutParams;
    private FrameLayout rootlayout;
    private FrameLayout lowerLayout;
    /**
     * The thumb moves by translating this holder, whose padding insets the thumb the same way as a
     * cell.
     */
    private FrameLayout thumpParent;
    private SquareView thump;
    private Drawable thumpDrawable;
    private Drawable indicatorDrawable;
    private Drawable backDrawable;
    /**
     * Progress animation in flight, cancelled at the start of each setProgress.
     */
    ValueAnimator animator;
    BaseAdapter adapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Drawable and padding are set when a cell is first created. A recycled cell takes the
            // indicator resource again, so setIndicatorRes reaches the cells already shown.
            if (convertView == null) {
                SquareView cell = new SquareView(getContext());
                convertView = cell;
                if (indicatorDrawable != null) {
                    cell.setImageDrawable(indicatorDrawable);
                } else {
                    cell.setImageResource(indicatorRes);
                }
                int pad = (int) (indicatorSpace / 2);
                cell.setPadding(pad, pad, pad, pad);
            } else if (indicatorDrawable == null) {
                ((SquareView) convertView).setImageResource(indicatorRes);
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Reads max on each call, so the cell count follows max at the next refresh.
            return max;
        }
    };
    private int width;
    private int height;
    /**
     * Thumb position in cells, from 0 up to max minus thumpColume.
     */
    private float mProgress = 0;
    private long skipAnimDuring = 250;

    public ProgressIndicator(Context context) {
        super(context);
        init();
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init because init uses the thumb drawable, background,
        // padding and thumpFront.
        initAttributeSet(attrs);
        init();
    }

    public ProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void initAttributeSet(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(
                attrs, R.styleable.indicator);
        max = ta.getInt(R.styleable.indicator_max, 4);
        thumpColume = ta.getFloat(R.styleable.indicator_thumpColume, 1.0f);
        thumpDrawable = ta.getDrawable(R.styleable.indicator_thump);
        indicatorDrawable = ta.getDrawable(R.styleable.indicator_indicator);
        backDrawable = ta.getDrawable(R.styleable.indicator_backgroud);
        thumpFront = ta.getBoolean(R.styleable.indicator_thumpFront, false);
        indicatorSpace = ta.getDimension(R.styleable.indicator_indicatorPadding, 0);
        ta.recycle();
    }

    private void init() {
        rootlayout = new FrameLayout(getContext());
        gridView = new GridView(getContext());
        lowerLayout = new FrameLayout(getContext());
        thump = new SquareView(getContext());
        // Only an XML thumb drawable exists at this point; the setters apply others later.
        if (thumpDrawable != null) {
            thump.setBackgroundDrawable(thumpDrawable);
        }
        thumpParent = new FrameLayout(getContext());
        int pad = (int) (indicatorSpace / 2);
        thumpParent.setPadding(pad, pad, pad, pad);
        thumpParent.addView(thump, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (backDrawable != null) {
            lowerLayout.setBackground(backDrawable);
        }
        lowerLayout.addView(thumpParent);
        gridView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // An empty ColorDrawable replaces the default selector, so touched cells show no
        // highlight.
        gridView.setSelector(new ColorDrawable());
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        rootlayout.addView(lowerLayout);
        // Index 0 puts the grid behind lowerLayout; otherwise it is added last and draws over the
        // thumb.
        if (thumpFront) {
            rootlayout.addView(gridView, 0,
                    new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else {
            rootlayout.addView(gridView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        addView(rootlayout);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // With no cells, the divisions below would divide by zero, so zero-size specs are used
        // instead.
        if (max == 0) {
            super.onMeasure(0, 0);
        } else {
            // Fits a row of square cells: with width 600, height 40 and max 12, width/max is 50,
            // over 40, so preW is 480 with 40-pixel cells; with height 60 the width 600 is kept
            // and cells are 50.
            int preW = width / max > height ? height * max : width;
            // Thumb holder width: with preW 480 and 12 cells, thumpColume 1 gives 40, one cell,
            // and 0.5 gives 20.
            int preCube = Math.round(preW * thumpColume / max);
            thumpParent.setLayoutParams(new FrameLayout.LayoutParams(preCube,
                    height));
            layoutParams = new FrameLayout.LayoutParams(preW, preW / max, Gravity
                    .CENTER);
            rootlayout.setLayoutParams(layoutParams);
            lowerLayout.setLayoutParams(layoutParams);
            gridView.setNumColumns(max);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public float getThumpColume() {
        return thumpColume;
    }

    /**
     * 设置滑块的列占比
     */
    public void setThumpColume(float thumpColume) {
        // Takes effect at the next measure and the next setProgress.
        this.thumpColume = thumpColume;
    }

    public void setThump(int res) {
        thumpRes = res;
        thumpColor = -1;
        thump.setBackgroundResource(res);
    }

    public void setThumpColor(int color) {
        thumpColor = color;
        thumpRes = -1;
        thump.setBackgroundDrawable(new CircleColorDrawable(color));
    }

    public void setThumpDrawable(Drawable drawable) {
        thumpDrawable = drawable;
        thump.setBackgroundDrawable(drawable);
    }

    public Drawable getThumpDrawable() {
        return thumpDrawable;
    }

    public void setIndicatorRes(int indicatorRes) {
        this.indicatorRes = indicatorRes;
        // Replaces an indicator drawable given in XML, which the cells would otherwise keep.
        indicatorDrawable = null;
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取滑块处于的格
     */
    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    /**
     * 设置滑块处于的格
     */
    public void setProgress(float progress, boolean anim) {
        if (animator != null) {
            animator.cancel();
        }
        // A thumb as wide as all the cells cannot move, so it stays at 0 and mProgress is left as
        // is.
        if (max <= thumpColume) {
            thumpParent.setTranslationX(0);
        } else {
            // Needs layoutParams from a finished onMeasure; maxX is the travel left after the
            // holder's own width.
            final float maxX = (layoutParams.width - thumpParent.getWidth());
            // Progress 0 is the left end and max - thumpColume is the right end. With max 12,
            // thumpColume 1 and maxX 550, progress 5.5 gives 275.
            float newX = progress * maxX / (max - thumpColume);
            if (!anim) {
                thumpParent.setTranslationX(newX);
                mProgress = progress;
            } else {
                // Starts from the stored progress, which a cancelled animation left at its last
                // frame, so an interrupted move continues from where the thumb is.
                float oldX = mProgress * maxX / (max - thumpColume);
                if (anim) {
                    animator = ValueAnimator.ofFloat(oldX, newX);
                    animator.setDuration(skipAnimDuring);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float v = (float) animation.getAnimatedValue();
                            thumpParent.setTranslationX(v);
                            // Converts each frame back to cells so getProgress follows the thumb
                            // while it moves.
                            mProgress = (v / maxX) * (max - thumpColume);
                        }
                    });
                    animator.start();
                }
            }
        }
    }

    public float getMax() {
        return max;
    }

    public void setMax(int max) {
        // Stored only; later measure passes and adapter refreshes read the new count.
        this.max = max;
    }

    public boolean isThumpFront() {
        return thumpFront;
    }

    /**
     * 是否滑块前置
     */
    public void setThumpFront(boolean thumpFront) {
        this.thumpFront = thumpFront;
        // bringChildToFront moves the child to the end of the list, so it draws last and on top.
        rootlayout.bringChildToFront(thumpFront ? lowerLayout : gridView);
    }

    public class SquareView extends ImageView {

        public SquareView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures with the width spec for both sides, so cells and the thumb are as tall as
            // they are wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    public float getIndicatorSpace() {
        return indicatorSpace;
    }

    /**
     * 圆圈四边的空白
     */
    public void setIndicatorSpace(float indicatorSpace) {
        // Cells read it only when getView creates them, and the thumb holder's padding was set in
        // init.
        this.indicatorSpace = indicatorSpace;
    }

}
