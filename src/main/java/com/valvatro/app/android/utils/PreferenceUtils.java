package com.valvatro.app.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvatro.app.android.WdxcApplication;

/**
 * The app's SharedPreferences, kept across restarts.
 */
public class PreferenceUtils {

	private static SharedPreferences getPreferences() {
		return WdxcApplication.getInstance().getSharedPreferences("wdxc", Context.MODE_PRIVATE);
	}

	public static void putString(String key, String value) {
		// apply updates memory at once and disk later, so a getString right after already sees the
		// value.
		getPreferences().edit().putString(key, value).apply();
	}

	/**
	 * @return the value kept under key, or null when there is none
	 */
	public static String getString(String key) {
		return getPreferences().getString(key, null);
	}
}
