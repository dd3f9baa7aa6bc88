/*
 * Drives an XListView directly inside a bare activity. setUp attaches a listener that counts
 * refresh and load-more callbacks and gives the list a three-item adapter. It then measures and
 * lays the list out at 480×800, so child views and touch handling work with real sizes. The tests
 * check three things: click positions skip the refresh header, a pull must pass the header's
 * height to trigger exactly one refresh until stopRefresh, and footer clicks load more only while
 * enabled and not already loading.
 */
package com.example.risenstapp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.example.risenstapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lists of the address book and the pickers: item index, pull-to-refresh and load-more. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private final List<String> data = Arrays.asList("a", "b", "c");
	private XListView list;
	/**
	 * Callback counters; the tests compare them against exact totals, so any extra callback fails.
	 */
	private int refreshed, loaded;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshed++;
			}

			@Override
			public void onLoadMore() {
				loaded++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, data));
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void clickedPositionIndexesTheCallersDataDespiteTheRefreshHeader() {
		final int[] clicked = { -1 };
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
			}
		});
		// row 0 of the ListView is the refresh header, row 2 shows "b"
		list.performItemClick(list.getChildAt(2), 2, 2);
		// The listener must receive 1, not 2, meaning the header row is subtracted before the
		// caller sees the position.
		assertEquals("b", data.get(clicked[0]));

		clicked[0] = -1;
		// A click on the header row itself must not reach the listener, so the sentinel stays at
		// -1.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals(-1, clicked[0]);
	}

	/**
	 * Simulates a drag at a fixed x: a down, a move to the midpoint, a move to the end and an up.
	 * For example, pull(100, 500) passes through y = 300 and releases at y = 500.
	 */
	private void pull(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void pullPastTheHeaderRefreshesOnceUntilStopRefresh() {
		// A 30-pixel drag does not pass the header, so nothing refreshes and the header collapses
		// back to zero height.
		pull(100, 130);
		assertEquals(0, refreshed);
		assertEquals(0, list.getHeaderVisibleHeight());

		pull(100, 500);
		assertEquals(1, refreshed);
		assertTrue(list.getHeaderVisibleHeight() > 0);
		// A second full pull while a refresh is still running must not call onRefresh again.
		pull(100, 500);
		assertEquals(1, refreshed);

		// stopRefresh collapses the header and allows refreshing again, so the next full pull
		// counts as the second refresh.
		list.stopRefresh();
		assertEquals(0, list.getHeaderVisibleHeight());
		pull(100, 500);
		assertEquals(2, refreshed);
	}

	@Test
	public void footerLoadsMoreOnlyWhenEnabledAndNotAlreadyLoading() {
		View footer = list.findViewById(R.id.xlv_footer_content);
		// Load-more is off until setPullLoadEnable(true), so this click is ignored.
		footer.performClick();
		assertEquals(0, loaded);

		list.setPullLoadEnable(true);
		footer.performClick();
		// This second click arrives while the first load is still running and is ignored, leaving
		// the count at 1.
		footer.performClick();
		assertEquals(1, loaded);

		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, loaded);

		// Loading is stopped before disabling, so the last click is refused only because load-more
		// is off, not because a load is running.
		list.stopLoadMore();
		list.setPullLoadEnable(false);
		footer.performClick();
		assertEquals(2, loaded);
	}
}
