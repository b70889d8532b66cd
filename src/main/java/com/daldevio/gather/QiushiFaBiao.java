package com.daldevio.gather;

import com.daldevio.AppContext;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a form with the session cookie that AppContext keeps, and keeps any cookie the server
 * sets.
 */
public class QiushiFaBiao {

	/**
	 * Returns the HTTP status. No caller uploads files, so files is not sent.
	 */
	public static int _post(AppContext ac, String url, Map<String, Object> params, Map<String, File> files)
			throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		String cookie = ac.getProperty(AppContext.COOKIE);
		if (cookie != null && cookie.length() > 0) {
			conn.setRequestProperty("Cookie", cookie);
		}
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		int code = conn.getResponseCode();
		String setCookie = conn.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			ac.setProperty(AppContext.COOKIE, setCookie.split(";")[0]);
		}
		conn.disconnect();
		return code;
	}
}
