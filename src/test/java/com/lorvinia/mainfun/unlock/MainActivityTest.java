/*
 * Tests the pattern lock screen under Robolectric by driving MainActivity's LockPatternView with
 * synthetic touch gestures. Each test first writes the lock flag through ShareUtils and, when
 * locked, a saved pattern through LockPatternUtils; only then does it build the activity, so the
 * activity starts in the matching mode. When locked, the saved pattern finishes the activity with
 * result 1. Wrong patterns leave it open for MAX_INPUT_NUM tries, and one more finishes it with
 * result 0 and clears the flag. When unlocked, the same pattern drawn twice replaces the saved
 * one.
 */
package com.lorvinia.mainfun.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * 手势锁：正确手势解锁(结果 1)，错误次数用完后放弃(结果 0 并关闭手势锁)，设置时两次一致才保存。
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/** 第一行从左到右，再到中心 */
	private static final int[] SAVED = { 0, 1, 2, 4 };

	/**
	 * Maps indexes 0-8, numbered by row, to row and column cells; for example 5 gives row 5/3 = 1
	 * and column 5%3 = 2.
	 */
	private static List<LockPatternView.Cell> cells(int... indexes) {
		LockPatternView.Cell[] result = new LockPatternView.Cell[indexes.length];
		for (int i = 0; i < indexes.length; i++) {
			result[i] = LockPatternView.Cell.of(indexes[i] / 3, indexes[i] % 3);
		}
		return Arrays.asList(result);
	}

	private MainActivity start(boolean locked) {
		Context context = RuntimeEnvironment.getApplication();
		ShareUtils.setIsLock(context, locked);
		if (locked) {
			// Only the locked case needs a stored pattern to compare drawings against.
			new LockPatternUtils(context).saveLockPattern(cells(SAVED));
		}
		// setup() takes the activity through create, start and resume, so its views exist before
		// drawing.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** 用手指依次划过这些点(0-8，按行编号) */
	private static void draw(LockPatternView view, int... indexes) {
		// A view that has not been laid out has width 0, which would put every touch at (0,0); a
		// 300×300 layout gives cells of 100 px.
		if (view.getWidth() == 0) {
			int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
			view.measure(spec, spec);
			view.layout(0, 0, 300, 300);
		}
		float cell = view.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < indexes.length; i++) {
			// Touches land on cell centres; with 100 px cells, index 5 gives x = (2 + 0.5) × 100 =
			// 250 and y = (1 + 0.5) × 100 = 150.
			x = (indexes[i] % 3 + 0.5f) * cell;
			y = (indexes[i] / 3 + 0.5f) * cell;
			// The first point starts the gesture with ACTION_DOWN, and later points extend it with
			// ACTION_MOVE.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// ACTION_UP at the last point ends the gesture, completing the drawn pattern.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void savedPatternUnlocks() {
		MainActivity activity = start(true);
		draw(activity.lockPatternView, SAVED);
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	@Test
	public void wrongPatternsUseUpTheTriesThenGiveUp() {
		MainActivity activity = start(true);
		// The left column 0, 3, 6 never matches SAVED, so each of these MAX_INPUT_NUM tries must
		// leave the activity open.
		for (int i = 0; i < MainActivity.MAX_INPUT_NUM; i++) {
			draw(activity.lockPatternView, 0, 3, 6);
			assertFalse(activity.isFinishing());
		}
		draw(activity.lockPatternView, 0, 3, 6);
		assertTrue(activity.isFinishing());
		assertEquals(0, shadowOf(activity).getResultCode());
		// Giving up also turns the lock flag off.
		assertFalse(ShareUtils.getIsLock(activity));
	}

	@Test
	public void setUpSavesThePatternDrawnTwice() {
		MainActivity activity = start(false);
		draw(activity.lockPatternView, 2, 4, 6, 7);
		// The first drawing alone must not save anything.
		assertFalse(ShareUtils.getIsLock(activity));
		draw(activity.lockPatternView, 2, 4, 6, 7);
		assertTrue(ShareUtils.getIsLock(activity));
		assertEquals(1, new LockPatternUtils(activity).checkPattern(cells(2, 4, 6, 7)));
		// The old SAVED pattern now fails, so the new one replaced it rather than being added.
		assertEquals(0, new LockPatternUtils(activity).checkPattern(cells(SAVED)));
	}
}
