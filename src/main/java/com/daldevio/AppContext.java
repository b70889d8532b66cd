package com.daldevio;

import android.app.Application;
import android.content.Context;

import com.daldevio.gather.QiushiFaBiao;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * The application: keeps the account and the site's session cookie, and posts comments to the
 * app server.
 */
public class AppContext extends Application {
	public static final String ACCOUNT = "user.account";
	public static final String COOKIE = "user.cookie";
	private static final String LOGIN_URL = "http://www.qiushibaike.com/session";
	private static final String COMMENT_URL = "http://203.0.113.10/actions/JackComment.action";

	public String getProperty(String key) {
		return getSharedPreferences("app_config", Context.MODE_PRIVATE).getString(key, null);
	}

	public void setProperty(String key, String value) {
		getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public boolean isLogin() {
		String cookie = getProperty(COOKIE);
		return cookie != null && cookie.length() > 0;
	}

	/**
	 * Signs in on the site; the session cookie is kept and the account stored. Throws when the
	 * site refuses.
	 */
	public void login(String account, String password) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("login", account);
		params.put("password", password);
		int code = QiushiFaBiao._post(this, LOGIN_URL, params, null);
		if (code != HttpURLConnection.HTTP_OK || !isLogin()) {
			throw new Exception("login refused: " + code);
		}
		setProperty(ACCOUNT, account);
	}

	/**
	 * Posts a comment on the post with this md5key to the app server; throws on failure.
	 */
	public void pubBlogComment(String md5key, String content) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("md5key", md5key);
		params.put("comment", content);
		int code = QiushiFaBiao._post(this, COMMENT_URL, params, null);
		if (code != HttpURLConnection.HTTP_OK) {
			throw new Exception("comment refused: " + code);
		}
	}
}
