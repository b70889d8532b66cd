/*
 * Shows a DatePicker set to today and finishes with RESULT_OK as soon as the date changes. The day
 * is returned under "selectDate" with unpadded month and day, e.g. 2014/2/12. Leaving without a
 * change sets no result.
 */
package com.daldevio.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Picks a day and returns it as the extra "selectDate", "yyyy/M/d".
 */
public class DateWidget extends Activity implements OnCalendarSelectedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar today = Calendar.getInstance();
		DatePicker picker = new DatePicker(this);
		picker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months count from 0; adding 1 turns March, 2, into 3.
						onSelected(year, monthOfYear + 1, dayOfMonth);
					}
				});
		setContentView(picker);
	}

	@Override
	public void onSelected(int year, int month, int day) {
		Intent data = new Intent();
		// Plain int concatenation gives no zero padding, matching "yyyy/M/d".
		data.putExtra("selectDate", year + "/" + month + "/" + day);
		setResult(RESULT_OK, data);
		finish();
	}
}
