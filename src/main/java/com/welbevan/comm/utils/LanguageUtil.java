package com.welbevan.comm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.welbevan.comm.activity.ApplicationEx;

import java.util.Locale;

/**
 * The app's language, kept as a language tag (e.g. "ja") in the LanguageSwitchConstant file;
 * both methods need ApplicationEx.getContext(), so they work once the application is created.
 */
public final class LanguageUtil {

	private LanguageUtil() {
		super();
	}

	/**
	 * The saved locale, or the system default when none was saved.
	 */
	public static Locale getAppLocale() {
		String tag = getPreferences().getString(LanguageSwitchConstant.LANGUA_SWITCH_SELECTED_KEY, null);
		// A blank saved tag also falls back to the system default.
		if (StringUtils.isBlank(tag)) {
			return Locale.getDefault();
		}
		// Reverses toLanguageTag, used when saving, e.g. "zh-TW".
		return Locale.forLanguageTag(tag);
	}

	/**
	 * Applies the locale to the application's resources; persist keeps it for the next start.
	 */
	public static void changeAppLanguage(Locale locale, boolean persist) {
		Resources resources = ApplicationEx.getContext().getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		// Only the application's resources change; screens already open keep their text until
		// rebuilt, as restartApplication does.
		resources.updateConfiguration(config, resources.getDisplayMetrics());
		if (persist) {
			// commit writes at once and blocks, so the tag is stored before any restart.
			getPreferences().edit()
					.putString(LanguageSwitchConstant.LANGUA_SWITCH_SELECTED_KEY, locale.toLanguageTag())
					.commit();
		}
	}

	private static SharedPreferences getPreferences() {
		return ApplicationEx.getContext().getSharedPreferences(LanguageSwitchConstant.LANGUA_SWITCH_FILE_NAME,
				Context.MODE_PRIVATE);
	}
}
