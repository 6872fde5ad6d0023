package com.welbevan.comm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings ("mode", "distance", "time", "lan", "DEBUG", "tool_password"); init must run
 * before the first read or write.
 */
public final class PreferenceUtil {

	/**
	 * Static and set once by init; every getter and commit before init throws a
	 * NullPointerException.
	 */
	private static SharedPreferences preferences;

	private PreferenceUtil() {
		super();
	}

	/**
	 * Opens the app's own preference file; any context of the app gives the same file.
	 */
	public static void init(Context context) {
		// The application context keeps this static field from holding an activity alive.
		Context appContext = context.getApplicationContext();
		preferences = appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public static boolean commitString(String key, String value) {
		// commit writes to disk synchronously and returns false if the write failed; avoid calling
		// it on the main thread in a loop.
		return preferences.edit().putString(key, value).commit();
	}

	public static boolean commitInt(String key, int value) {
		return preferences.edit().putInt(key, value).commit();
	}

	public static boolean commitBoolean(String key, boolean value) {
		return preferences.edit().putBoolean(key, value).commit();
	}
}
