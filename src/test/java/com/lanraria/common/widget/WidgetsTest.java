/*
 * Robolectric tests for the library's widgets. They drive ProgressIndicator, AnimListView,
 * BounceScrollView and ListenKeyBordFrameLayout through real measure, layout, touch and
 * main-looper steps, and assert positions in pixels. The helpers force an exact size and send
 * single-pointer events. The README example runs in its own activity subclass, so its onCreate
 * code is exercised as written.
 */
package com.lanraria.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanraria.common.R;
import com.lanraria.common.util.CircleColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own activity, already
	 * created, resumed and visible.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static void layout(View view, int width, int height) {
		// EXACTLY specs fix the size regardless of content, which keeps the pixel assertions
		// predictable.
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	private static void touch(View view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x is fixed at 10 because every test moves only along y.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
	}

	@Test
	public void progressIndicatorMovesThumbByCells() {
		// max 5 across a 500-pixel width gives five cells of 100 pixels each.
		ProgressIndicator indicator = new ProgressIndicator(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.max, "5")
				.addAttribute(R.attr.thump, "@drawable/round_ring_red").addAttribute(R.attr.indicator, "@drawable/round_ring_red").build());
		activity.setContentView(indicator);
		layout(indicator, 500, 100);
		// Relies on the indicator's view tree: its root FrameLayout holds the thumb's container at
		// child 0 and the grid at child 1.
		FrameLayout root = (FrameLayout) indicator.getChildAt(0);
		GridView grid = (GridView) root.getChildAt(1);
		assertEquals(5, grid.getChildCount());
		FrameLayout thumpParent = (FrameLayout) ((FrameLayout) root.getChildAt(0)).getChildAt(0);
		assertEquals(100, thumpParent.getWidth());
		indicator.setProgress(2);
		// Progress 2 moves the thumb two cells: 2 * 100 = 200 pixels.
		assertEquals(200f, thumpParent.getTranslationX(), 0.01f);
		indicator.setThumpColor(0xFFE53935);
		// A colour set after layout replaces the thumb's background with a CircleColorDrawable.
		assertTrue(thumpParent.getChildAt(0).getBackground() instanceof CircleColorDrawable);
		// The cells shown so far are recycled by the next layout and take the new indicator.
		indicator.setIndicatorRes(R.drawable.qq_on);
		layout(indicator, 500, 100);
		for (int i = 0; i < 5; i++) {
			// The shadow reports which resource each drawable was created from, so resource ids
			// are compared instead of pixels.
			assertEquals(R.drawable.qq_on, shadowOf(((ImageView) grid.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
	}

	/**
	 * Ids that let the README code find its views with findViewById, since there is no layout
	 * resource.
	 */
	private static final int INDICATOR = 1;
	private static final int LIST = 2;

	/** The README's widget example: the views of its XML with their attributes, then its Java as written. */
	public static class ReadmeExampleActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout content = new LinearLayout(this);
			content.setOrientation(LinearLayout.VERTICAL);
			// Built with the attributes that the README's XML declares, since no layout is
			// inflated here.
			ProgressIndicator inXml = new ProgressIndicator(this, Robolectric.buildAttributeSet().addAttribute(R.attr.max, "5")
					.addAttribute(R.attr.thump, "@drawable/round_ring_red").addAttribute(R.attr.thumpColume, "1")
					.addAttribute(R.attr.indicatorPadding, "4dp").build());
			inXml.setId(INDICATOR);
			// -1 is MATCH_PARENT; the height converts 40dp to pixels, giving 80 at density 2.
			content.addView(inXml, -1, (int) (40 * getResources().getDisplayMetrics().density));
			AnimListView listInXml = new AnimListView(this);
			listInXml.setId(LIST);
			content.addView(listInXml, -1, -1);
			setContentView(content);
			BaseAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" });
			// From here, the README's Java as written.
			final ProgressIndicator indicator = (ProgressIndicator) findViewById(INDICATOR);
			// Posted, as the README does, so setProgress runs from the main queue after onCreate
			// returns.
			indicator.post(new Runnable() {
				@Override
				public void run() {
					indicator.setProgress(2);
				}
			});
			AnimListView list = (AnimListView) findViewById(LIST);
			list.setAdapter(adapter);
			list.postEnterWithAnim();
		}
	}

	@Test
	public void readmeWidgetExampleRunsFromOnCreate() {
		// setup drives the activity to visible, and the assertions expect the posted progress and
		// the entry animation to have run by then.
		Activity example = Robolectric.buildActivity(ReadmeExampleActivity.class).setup().get();
		FrameLayout root = (FrameLayout) ((ProgressIndicator) example.findViewById(INDICATOR)).getChildAt(0);
		View thumpParent = ((FrameLayout) root.getChildAt(0)).getChildAt(0);
		// With thumpColume 1 the thumb is one cell wide.
		assertTrue(thumpParent.getWidth() > 0);
		// With progress 2 and a one-cell thumb, the translation is two thumb widths.
		assertEquals(2f * thumpParent.getWidth(), thumpParent.getTranslationX(), 0.01f);
		AnimListView list = (AnimListView) example.findViewById(LIST);
		assertEquals(3, list.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(shadowOf(list.getChildAt(i)).getAnimations().get(0) instanceof TranslateAnimation);
		}
	}

	@Test
	public void bounceScrollViewPullsShortContentAndReturns() {
		BounceScrollView scroll = new BounceScrollView(activity);
		View content = new View(activity);
		// 50 pixels of content in a 300-pixel view leaves nothing to scroll, so a downward drag
		// pulls the content.
		scroll.addView(content, new FrameLayout.LayoutParams(-1, 50));
		List<Float> heard = new ArrayList<>();
		scroll.setOnOverScrolllistener(heard::add);
		layout(scroll, 300, 300);
		touch(scroll, MotionEvent.ACTION_DOWN, 10);
		touch(scroll, MotionEvent.ACTION_MOVE, 110);
		// A 100-pixel drag, from 10 to 110, moves the content 50 pixels, half the finger distance,
		// and the listener receives the same 50.
		assertEquals(50f, content.getY(), 0.01f);
		assertEquals(50f, heard.get(0), 0.01f);
		touch(scroll, MotionEvent.ACTION_UP, 110);
		// Release brings the content back to y 0.
		assertEquals(0f, content.getY(), 0.01f);
		// A parent that takes the gesture over sends a cancel: the content returns as on release.
		touch(scroll, MotionEvent.ACTION_DOWN, 10);
		touch(scroll, MotionEvent.ACTION_MOVE, 110);
		touch(scroll, MotionEvent.ACTION_CANCEL, 110);
		assertEquals(0f, content.getY(), 0.01f);
	}

	@Test
	public void animListViewStaggersRowsOnEnter() {
		AnimListView list = new AnimListView(activity);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		list.postEnterWithAnim();
		List<Animation> entered = new ArrayList<>();
		// Runs after the list's own listener, in the same layout pass.
		list.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				entered.add(list.getChildAt(i).getAnimation());
			}
		});
		// Idling runs the pending layout, which fires both layout listeners.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, entered.size());
		for (int i = 0; i < 3; i++) {
			assertTrue(entered.get(i) instanceof TranslateAnimation);
			// Durations grow by 300 ms per row: 300, 600 and 900.
			assertEquals(300L * (i + 1), entered.get(i).getDuration());
		}
	}

	@Test
	public void keyboardLayoutShiftsTappedPointUpThenBack() {
		ListenKeyBordFrameLayout frame = new ListenKeyBordFrameLayout(activity);
		activity.setContentView(frame);
		// Advances two seconds, so everything posted during setup has run before the tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// For a 1000-pixel frame, the tap is at y 800.
		float tapY = frame.getHeight() * 0.8f;
		touch(frame, MotionEvent.ACTION_DOWN, tapY);
		touch(frame, MotionEvent.ACTION_UP, tapY);
		// The first relayout after the tap makes the shift; 300 ms lets it finish.
		frame.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The tapped point ends at 40% of the height: for a 1000-pixel frame, 400 - 800 = -400.
		assertEquals(frame.getHeight() * 0.4f - tapY, frame.getY(), 0.01f);
		frame.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The next relayout brings the frame back to y 0.
		assertEquals(0f, frame.getY(), 0.01f);
	}

	@Test
	public void keyboardLayoutFromXmlBelowParentTopShiftsFromItsPlace() throws Exception {
		FrameLayout parent = new FrameLayout(activity);
		// The top padding places the frame 50 pixels below the parent's top.
		parent.setPadding(0, 50, 0, 0);
		// As an XML layout builds it: through the constructor that takes the attributes.
		View frame = LayoutInflater.from(activity).createView(ListenKeyBordFrameLayout.class.getName(), null,
				Robolectric.buildAttributeSet().build());
		parent.addView(frame);
		activity.setContentView(parent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(50f, frame.getY(), 0.01f);
		float tapY = frame.getHeight() * 0.8f;
		touch(frame, MotionEvent.ACTION_DOWN, tapY);
		touch(frame, MotionEvent.ACTION_UP, tapY);
		frame.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// The shift is added to the frame's own offset: for a 1000-pixel frame, 50 + 400 - 800 =
		// -350.
		assertEquals(50f + frame.getHeight() * 0.4f - tapY, frame.getY(), 0.01f);
		frame.requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Returns to 50, its place in the parent, not to 0.
		assertEquals(50f, frame.getY(), 0.01f);
	}
}
