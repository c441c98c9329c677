/*
 * Shows one month as a 6×7 grid of day cells under a Sunday-first week header. Every change (month
 * step, click, new marks, clearing the selection) redraws the whole grid from the shared month,
 * marks and selected state. Each cell carries its "yyyy-MM-dd" date as its tag, and a click passes
 * that date to the listener with the cell's row and column. Marked dates take a fill or drawable
 * and hide the selection highlight; today's date is bold.
 */
package com.renravik.ehuatuodoc.view;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Month calendar: a week-day header and 6 rows of 7 day cells; marked days (signed in) are filled. */
public class SignCalendar extends LinearLayout implements View.OnClickListener {

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	/**
	 * Kept on the first day of its month from the constructor on, so adding months never clamps a
	 * day such as the 31st.
	 */
	private final Calendar month = Calendar.getInstance();
	private final TextView[][] cells = new TextView[6][7];
	private final Map<String, Integer> marks = new HashMap<String, Integer>();
	private String selected;
	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;

	public SignCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 40 dp in pixels, the height of the header and of every day row.
		int height = (int) (40 * getResources().getDisplayMetrics().density);
		LinearLayout week = new LinearLayout(context);
		for (String w : WEEK) {
			TextView tv = cell(context);
			tv.setText(w);
			tv.setTextColor(0xFF888888);
			week.addView(tv, new LayoutParams(0, height, 1));
		}
		addView(week);
		for (int r = 0; r < 6; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < 7; c++) {
				cells[r][c] = cell(context);
				cells[r][c].setOnClickListener(this);
				row.addView(cells[r][c], new LayoutParams(0, height, 1));
			}
			addView(row);
		}
		// Must happen before the first showMonth, which starts its grid from this day.
		month.set(Calendar.DAY_OF_MONTH, 1);
		showMonth();
	}

	private static TextView cell(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		return tv;
	}

	private void showMonth() {
		String today = format.format(new Date());
		Calendar day = (Calendar) month.clone();
		// Steps back to the Sunday that opens the first week. If the 1st is a Wednesday
		// (DAY_OF_WEEK 4), this moves back 3 days, so the leading cells show the end of the
		// previous month.
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		for (int r = 0; r < 6; r++) {
			for (int c = 0; c < 7; c++) {
				String date = format.format(day.getTime());
				TextView tv = cells[r][c];
				tv.setTag(date);
				tv.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				tv.setTypeface(null, date.equals(today) ? Typeface.BOLD : Typeface.NORMAL);
				// Cells from neighbouring months are drawn in paler colours.
				boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
				Integer mark = marks.get(date);
				if (mark != null) {
					// A markId of 0 means the plain fill colour; any other value is used as a
					// drawable resource.
					if (mark == 0)
						tv.setBackgroundColor(0xFF2AB4C1);
					else
						tv.setBackgroundResource(mark);
					tv.setTextColor(inMonth ? Color.WHITE : 0xFFDDF3F5);
				} else {
					// Only unmarked cells show the selection highlight. The comparison is by date
					// string, so a selected date stays highlighted wherever it appears in the 42
					// cells.
					tv.setBackgroundColor(date.equals(selected) ? 0xFFFFE0B2 : Color.TRANSPARENT);
					tv.setTextColor(!inMonth ? 0xFFBBBBBB : date.equals(today) ? 0xFFFF8800 : 0xFF333333);
				}
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the cell's date string, set by the last showMonth.
		selected = (String) v.getTag();
		showMonth();
		// The grid is searched to find the clicked cell's row and column. The listener is called
		// after the redraw.
		for (int r = 0; r < 6; r++)
			for (int c = 0; c < 7; c++)
				if (cells[r][c] == v && onCalendarClickListener != null)
					onCalendarClickListener.onCalendarClick(r, c, selected);
	}

	public int getCalendarYear() {
		return month.get(Calendar.YEAR);
	}

	public int getCalendarMonth() {
		// Calendar months are 0-based, so this returns 1 to 12.
		return month.get(Calendar.MONTH) + 1;
	}

	public void lastMonth() {
		changeMonth(-1);
	}

	public void nextMonth() {
		changeMonth(1);
	}

	private void changeMonth(int step) {
		month.add(Calendar.MONTH, step);
		showMonth();
		// The listener is told the new year and the month as 1 to 12.
		if (onCalendarDateChangedListener != null)
			onCalendarDateChangedListener.onCalendarDateChanged(getCalendarYear(), getCalendarMonth());
	}

	public void removeAllBgColor() {
		selected = null;
		showMonth();
	}

	/** Marks the given "yyyy-MM-dd" days; markId is a drawable for their background, 0 for the plain fill. */
	public void addMarks(List<String> dates, int markId) {
		// A date that is already marked gets the new markId. This class only ever adds marks.
		for (String date : dates)
			marks.put(date, markId);
		showMonth();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		onCalendarClickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		onCalendarDateChangedListener = listener;
	}
}
