package com.daldevio.util;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Day arithmetic in the forms the app stores ("yyyy-MM-dd") and the site's history addresses
 * use ("yyyy/M/d").
 */
public class Tools {
	private static final String DAY = "yyyy-MM-dd";
	private static final String SLASH_DAY = "yyyy/M/d";

	public static String getToday() {
		return getLastDay(0);
	}

	/**
	 * The day n days from today, e.g. -1 for yesterday.
	 */
	public static String getLastDay(int n) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, n);
		return new SimpleDateFormat(DAY).format(c.getTime());
	}

	/**
	 * Deletes the files under dir last changed before the day n days from today.
	 */
	public static void delTempFile(File dir, int n) throws ParseException {
		long limit = new SimpleDateFormat(DAY).parse(getLastDay(n)).getTime();
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delTempFile(f, n);
			} else if (f.lastModified() < limit) {
				f.delete();
			}
		}
	}

	/**
	 * A random day within the past year, "yyyy/M/d".
	 */
	public static String getRandomDay() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1 - new Random().nextInt(365));
		return new SimpleDateFormat(SLASH_DAY).format(c.getTime());
	}

	/**
	 * "yyyy/M/d" to "yyyy-MM-dd".
	 */
	public static String setDay(String day) {
		try {
			return new SimpleDateFormat(DAY).format(new SimpleDateFormat(SLASH_DAY).parse(day));
		} catch (ParseException e) {
			throw new IllegalArgumentException(day, e);
		}
	}

	public static String getYmdhms() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
