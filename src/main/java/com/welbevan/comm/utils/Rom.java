/*
 * Each check matches the whole maker name, ignoring case, so "OPPO" passes but "OPPO Mobile" does
 * not.
 */
package com.welbevan.comm.utils;

import android.os.Build;

/**
 * Phone maker checks, by Build.MANUFACTURER.
 */
public final class Rom {

	private Rom() {
		super();
	}

	public static boolean isOppo() {
		return "oppo".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static boolean isVivo() {
		return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
