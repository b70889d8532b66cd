package com.daldevio.util;

public class CalendarUtil {

	/**
	 * The sign of day minus today, for a day in "yyyy-MM-dd": 1 for a future day, 0 for today,
	 * -1 for a past one.
	 */
	public static int compareDay(String day) {
		return Integer.signum(day.compareTo(Tools.getToday()));
	}
}
