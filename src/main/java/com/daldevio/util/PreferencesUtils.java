/*
 * Reads and writes string values in the app's default shared preferences, a different store from
 * AppContext's "app_config"; commit writes before returning.
 */
package com.daldevio.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String settings in the app's default shared preferences.
 */
public class PreferencesUtils {

	public static String getStringPreference(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void setStringPreferences(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
