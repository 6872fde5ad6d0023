package com.welbevan.comm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the "share_data" file under the type of the value: String, Integer, Boolean,
 * Float or Long; anything else is stored as its toString.
 */
public final class SPUtils {

	public static final String FILE_NAME = "share_data";

	private SPUtils() {
		super();
	}

	public static void put(Context context, String key, Object object) {
		// Each call opens the editor and commits one key; use one editor for several keys.
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Double, a Set and null fall here; null is stored as the text "null", and get cannot
			// read these back with the same type.
			editor.putString(key, String.valueOf(object));
		}
		// Synchronous write; the result is ignored, so a failed write goes unnoticed.
		editor.commit();
	}

	/**
	 * The type of defaultObject picks how the value is read, so a Boolean default returns a
	 * Boolean; an unsupported type returns null.
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			// SharedPreferences throws ClassCastException when the stored type differs from the
			// default's type, e.g. a String stored under a key read with an Integer default.
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// Also reached for a null default, so callers must check for null before unboxing.
		return null;
	}
}
