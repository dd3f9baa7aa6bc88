/*
 * Shows a dialog of five NumberPickers for choosing a date and time between a start and an end
 * moment. When confirm is tapped, it passes the choice to a ResultHandler as yyyy-MM-dd HH:mm.
 * show and setDefaultTime both go through refresh, which clamps selectedCalendar into the bounds
 * and rebuilds every picker's range and value. Each picker change runs onPickerChanged, which
 * rebuilds selectedCalendar from all five picker values and then calls refresh again, so the
 * pickers and selectedCalendar stay in step. setMode only hides or shows the time row and swaps
 * the title; the result still carries hour and minute.
 */
package com.example.risenstapp.view.timeselector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.risenstapp.R;

/**
 * 日期时间选择对话框。选择范围由开始、结束时间（yyyy-MM-dd HH:mm）限定，
 * 点“确定”后把选中的时间按 yyyy-MM-dd HH:mm 交给 ResultHandler。
 */
public class TimeSelector {

	/** 选择结果的回调 */
	public interface ResultHandler {
		/**
		 * Called after the dialog has been dismissed, with the selected time formatted by FORMAT.
		 */
		void handle(String time);
	}

	/** YMD：只选年月日；YMDHM：选年月日时分（默认） */
	public enum MODE {
		YMD, YMDHM
	}

	/**
	 * Output pattern for the handler, and the second of the three patterns that parse tries.
	 */
	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private ResultHandler handler;
	/**
	 * Inclusive lower bound for every selection; refresh clamps selectedCalendar to it and derives
	 * the pickers' minimums from it.
	 */
	private Calendar startCalendar;
	private Calendar endCalendar;
	private Calendar selectedCalendar;
	private MODE mode = MODE.YMDHM;

	private Dialog dialog;
	private TextView tvTitle;
	private View llTime;
	private NumberPicker npYear, npMonth, npDay, npHour, npMinute;

	public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate) {
		handler = resultHandler;
		startCalendar = parse(startDate);
		endCalendar = parse(endDate);
		// Null or unparsable bounds fall back to 1970-01-01 00:00 and 2099-12-31 23:59, and an end
		// earlier than the start is also replaced by the default end. Calendar months are
		// zero-based, so 0 is January and 11 is December.
		if (startCalendar == null) {
			startCalendar = Calendar.getInstance();
			startCalendar.set(1970, 0, 1, 0, 0, 0);
		}
		if (endCalendar == null || endCalendar.before(startCalendar)) {
			endCalendar = Calendar.getInstance();
			endCalendar.set(2099, 11, 31, 23, 59, 0);
		}
		// Starts at the current moment; refresh pulls it into the start..end range before anything
		// is displayed.
		selectedCalendar = Calendar.getInstance();
		initDialog(context);
	}

	/** 按 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm 或 yyyy-MM-dd 解析时间，解析不了返回null */
	private static Calendar parse(String time) {
		// Returns null for null text, and also when none of the three patterns matches.
		if (time == null) {
			return null;
		}
		// parse(String) reads from the start of the text and ignores anything after the match, so
		// the order matters. If "yyyy-MM-dd" came first, "2020-05-06 08:30" would parse with its
		// time dropped. Trying the longest pattern first keeps the time.
		String[] formats = { "yyyy-MM-dd HH:mm:ss", FORMAT, "yyyy-MM-dd" };
		for (String format : formats) {
			try {
				Date date = new SimpleDateFormat(format).parse(time.trim());
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				// Seconds and milliseconds are zeroed so that bounds and selections compare at
				// minute precision, the same precision that onPickerChanged builds.
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				return calendar;
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}

	private void initDialog(Context context) {
		dialog = new Dialog(context);
		// A window feature has to be requested before setContentView, so this call stays ahead of
		// the inflate and set below.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.timeselector, null);
		dialog.setContentView(view);
		tvTitle = (TextView) view.findViewById(R.id.timesel_title);
		llTime = view.findViewById(R.id.timesel_time);
		npYear = (NumberPicker) view.findViewById(R.id.timesel_year);
		npMonth = (NumberPicker) view.findViewById(R.id.timesel_month);
		npDay = (NumberPicker) view.findViewById(R.id.timesel_day);
		npHour = (NumberPicker) view.findViewById(R.id.timesel_hour);
		npMinute = (NumberPicker) view.findViewById(R.id.timesel_minute);
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				onPickerChanged();
			}
		};
		for (NumberPicker picker : new NumberPicker[] { npYear, npMonth, npDay, npHour, npMinute }) {
			// Blocking descendant focus keeps each picker's inner text field from taking focus, so
			// values change by scrolling rather than by typed input.
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			picker.setOnValueChangedListener(listener);
		}
		view.findViewById(R.id.timesel_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.timesel_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// YMD mode hides the time row, but the result still contains the hour and minute
				// of selectedCalendar.
				dialog.dismiss();
				if (handler != null) {
					handler.handle(new SimpleDateFormat(FORMAT).format(selectedCalendar.getTime()));
				}
			}
		});
		// Applies the default YMDHM mode, so the title and time row are set even when setMode is
		// never called.
		setMode(mode);
	}

	public void show() {
		// Clamps and lays out the pickers right before display, so bounds or a default time set
		// after construction are reflected.
		refresh();
		dialog.show();
	}

	public void setMode(MODE m) {
		mode = m;
		boolean ymd = mode == MODE.YMD;
		llTime.setVisibility(ymd ? View.GONE : View.VISIBLE);
		tvTitle.setText(ymd ? R.string.timesel_title_date : R.string.timesel_title_time);
	}

	/** 设置选中的时间，格式 yyyy-MM-dd HH:mm:ss、yyyy-MM-dd HH:mm 或 yyyy-MM-dd */
	public void setDefaultTime(String time) {
		// Text that cannot be parsed is ignored, and the previous selection stays.
		Calendar calendar = parse(time);
		if (calendar != null) {
			selectedCalendar = calendar;
			refresh();
		}
	}

	/** 选择器改变后更新选中的时间：日超过当月天数时取当月最后一天 */
	private void onPickerChanged() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field, so no seconds or milliseconds from the current time leak
		// into the selection.
		calendar.clear();
		calendar.set(npYear.getValue(), npMonth.getValue() - 1, 1);
		// Caps the day at the new month's length. Example: day 31 with the month switched to 2 in
		// 2023 gives an actual maximum of 28, so the day becomes 28 instead of rolling over into
		// March.
		int day = Math.min(npDay.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		calendar.set(npYear.getValue(), npMonth.getValue() - 1, day, npHour.getValue(), npMinute.getValue(), 0);
		selectedCalendar = calendar;
		// setValue inside setRange does not fire the change listener, so this refresh does not
		// call back into onPickerChanged.
		refresh();
	}

	/** 把选中的时间限制在开始、结束时间之间，并更新各选择器的范围和值 */
	private void refresh() {
		// Clamp first, so the range flags below are computed from a value that lies inside the
		// bounds.
		if (selectedCalendar.before(startCalendar)) {
			selectedCalendar = (Calendar) startCalendar.clone();
		} else if (selectedCalendar.after(endCalendar)) {
			selectedCalendar = (Calendar) endCalendar.clone();
		}
		Calendar s = startCalendar, e = endCalendar, c = selectedCalendar;
		int year = c.get(Calendar.YEAR), month = c.get(Calendar.MONTH) + 1, day = c.get(Calendar.DAY_OF_MONTH),
				hour = c.get(Calendar.HOUR_OF_DAY);
		// The flags cascade: sm needs sy, sd needs sm, and so on. A picker takes its minimum from
		// the start only while every larger field equals the start's. Example: with start
		// 2020-03-15 10:20 and selection 2020-03-16 08:00, sy and sm are true but sd is false. The
		// day therefore ranges from 15, while the hour ranges from 0.
		boolean sy = year == s.get(Calendar.YEAR), ey = year == e.get(Calendar.YEAR);
		boolean sm = sy && month == s.get(Calendar.MONTH) + 1, em = ey && month == e.get(Calendar.MONTH) + 1;
		boolean sd = sm && day == s.get(Calendar.DAY_OF_MONTH), ed = em && day == e.get(Calendar.DAY_OF_MONTH);
		boolean sh = sd && hour == s.get(Calendar.HOUR_OF_DAY), eh = ed && hour == e.get(Calendar.HOUR_OF_DAY);
		setRange(npYear, s.get(Calendar.YEAR), e.get(Calendar.YEAR), year);
		setRange(npMonth, sy ? s.get(Calendar.MONTH) + 1 : 1, ey ? e.get(Calendar.MONTH) + 1 : 12, month);
		setRange(npDay, sm ? s.get(Calendar.DAY_OF_MONTH) : 1,
				em ? e.get(Calendar.DAY_OF_MONTH) : c.getActualMaximum(Calendar.DAY_OF_MONTH), day);
		setRange(npHour, sd ? s.get(Calendar.HOUR_OF_DAY) : 0, ed ? e.get(Calendar.HOUR_OF_DAY) : 23, hour);
		setRange(npMinute, sh ? s.get(Calendar.MINUTE) : 0, eh ? e.get(Calendar.MINUTE) : 59,
				c.get(Calendar.MINUTE));
	}

	private static void setRange(NumberPicker picker, int min, int max, int value) {
		// Lowers the minimum first, so it never exceeds the new maximum during the update.
		// Example: moving from 10..20 to 1..5 sets the minimum to 1, then the maximum to 5, then
		// the minimum to 1.
		picker.setMinValue(Math.min(min, picker.getMinValue()));
		picker.setMaxValue(max);
		picker.setMinValue(min);
		picker.setValue(value);
	}
}
