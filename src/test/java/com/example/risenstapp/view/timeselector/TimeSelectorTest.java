/*
 * Builds a TimeSelector with the callers' fixed range and a handler that records each result. Each
 * test shows the dialog, sets a default time and clicks its confirm button. The recorded strings
 * show the year-to-minute output format and how defaults outside the range are clamped to its
 * ends.
 */
package com.example.risenstapp.view.timeselector;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;

import com.example.risenstapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The date fields of a form: the value the selector hands back, within the callers' range. */
@RunWith(RobolectricTestRunner.class)
public class TimeSelectorTest {

	private final List<String> results = new ArrayList<String>();
	private TimeSelector selector;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// the range every caller passes
		selector = new TimeSelector(activity, new TimeSelector.ResultHandler() {
			@Override
			public void handle(String time) {
				results.add(time);
			}
		}, "2013-01-01 01:01", "2026-12-30 24:00");
	}

	private void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.timesel_confirm).performClick();
	}

	@Test
	public void confirmHandsBackTheDefaultTimeAsYearToMinute() {
		selector.show();
		selector.setMode(TimeSelector.MODE.YMD);
		// The seconds are dropped even in YMD mode, and hour and minute are kept, giving
		// "2020-05-06 13:45".
		selector.setDefaultTime("2020-05-06 13:45:10");
		confirm();
		assertEquals(Arrays.asList("2020-05-06 13:45"), results);
	}

	@Test
	public void timesOutsideTheRangeAreHeldAtItsEnds() {
		selector.show();
		// A date beyond the upper end, given with no time, is held at the end. The assertion
		// expects "2026-12-31 00:00", so the end "2026-12-30 24:00" is read as the following
		// midnight.
		selector.setDefaultTime("2030-01-01");
		confirm();
		selector.show();
		// A default before the start is held at the start exactly as given, minute included:
		// "2013-01-01 01:01".
		selector.setDefaultTime("2010-06-01 08:00");
		confirm();
		assertEquals(Arrays.asList("2026-12-31 00:00", "2013-01-01 01:01"), results);
	}
}
