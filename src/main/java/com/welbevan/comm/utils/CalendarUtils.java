package com.welbevan.comm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts for the screens; a new formatter per call, so any thread may use them.
 */
public final class CalendarUtils {

	private CalendarUtils() {
		super();
	}

	/** e.g. "2024-05-01" */
	public static String formatDate(Date date) {
		// Uses the default time zone and locale, so one Date reads differently on devices set
		// differently.
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/** e.g. "13:05:09" */
	public static String formatTime(Date date) {
		// HH runs 0 to 23.
		return new SimpleDateFormat("HH:mm:ss").format(date);
	}

	/** e.g. "13:05" */
	public static String formatTimeNoSecond(Date date) {
		return new SimpleDateFormat("HH:mm").format(date);
	}

	/** e.g. "2024-05-01 13:05:09" */
	public static String formatDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}
}
