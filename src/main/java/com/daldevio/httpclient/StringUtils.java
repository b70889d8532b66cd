package com.daldevio.httpclient;

public class StringUtils {

	/**
	 * True for null, the empty string and white space alone.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
