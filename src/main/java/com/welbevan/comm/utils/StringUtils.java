/*
 * Static blank checks, where isNotBlank just negates isBlank.
 */
package com.welbevan.comm.utils;

public final class StringUtils {

	private StringUtils() {
		super();
	}

	/**
	 * null, "" and whitespace-only text are blank.
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isWhitespace is false for the no-break space, so text made only of those
			// is not blank.
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}
}
