/*
 * Answers whether the device is on Wi-Fi right now; a missing connectivity service, no active
 * network or any other network type all give false.
 */
package com.daldevio.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ContextUtil {

	/**
	 * True when the active network is Wi-Fi.
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
