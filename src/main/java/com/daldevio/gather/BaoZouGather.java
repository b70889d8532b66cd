package com.daldevio.gather;

import org.json.JSONArray;

/**
 * Fetches one page of a day's comics from the app server. The offset of the next page is kept
 * in idstart.
 */
public class BaoZouGather {
	public static int idstart = 0;
	public static JSONArray objList;

	/**
	 * objList becomes the returned array, or null when the fetch or parse fails; idstart moves
	 * past the returned items.
	 */
	public static void exec(String url) {
		try {
			objList = new JSONArray(Qiushibaike.httpGet_String(url));
			idstart += objList.length();
		} catch (Exception e) {
			objList = null;
		}
	}
}
