/*
 * Dialog fragment for picking a date, set up through its Builder, which copies the fragment
 * manager, listener and initial date into a new instance. show() uses that copied manager, so the
 * picker must come from build(). OK puts the picked year, month and day onto the initial date,
 * keeping its time of day, and passes the result to the listener. The cancel button and a
 * cancelled dialog both call onDateTimeCancel.
 */
package com.renravik.view.datatime;

import java.util.Calendar;
import java.util.Date;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.dornetia.zgxh.R;

/** Date picker dialog: OK hands the chosen date to the listener, cancel tells it so. */
public class SlideDateTimePicker extends DialogFragment implements View.OnClickListener {

	private FragmentManager fragmentManager;
	private SlideDateTimeListener listener;
	private Date initialDate;
	private DatePicker datePicker;

	public void show() {
		show(fragmentManager, "SlideDateTimePicker");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.slide_date_time_picker, container, false);
		datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		Calendar c = Calendar.getInstance();
		c.setTime(initialDate);
		// The picker starts at initialDate. No change listener is set, because the values are read
		// only when OK is pressed.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		view.findViewById(R.id.okButton).setOnClickListener(this);
		view.findViewById(R.id.cancelButton).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.okButton) {
			Calendar c = Calendar.getInstance();
			c.setTime(initialDate);
			// Only the date fields change. For example, an initial 2020-01-15 09:30 with
			// 1990-02-03 picked gives 1990-02-03 09:30.
			c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			listener.onDateTimeSet(c.getTime());
		} else {
			listener.onDateTimeCancel();
		}
		dismiss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Runs for back or outside-touch cancels. dismiss() from the cancel button does not pass
		// through here, so each cancel is reported once.
		listener.onDateTimeCancel();
	}

	public static class Builder {
		private final FragmentManager fragmentManager;
		private SlideDateTimeListener listener;
		/**
		 * Defaults to the current time when setInitialDate is not called.
		 */
		private Date initialDate = new Date();

		public Builder(FragmentManager fragmentManager) {
			this.fragmentManager = fragmentManager;
		}

		public Builder setListener(SlideDateTimeListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setInitialDate(Date initialDate) {
			this.initialDate = initialDate;
			return this;
		}

		public SlideDateTimePicker build() {
			SlideDateTimePicker picker = new SlideDateTimePicker();
			picker.fragmentManager = fragmentManager;
			picker.listener = listener;
			picker.initialDate = initialDate;
			return picker;
		}
	}
}
