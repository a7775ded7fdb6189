/*
 * Holds a per-app language override and applies it to contexts. From Android 13 on, the override
 * lives in LocaleManager, and any KD_LOCALE preference is moved into it once. Earlier versions
 * keep the override in the default shared preferences. applyLanguageOverride sets the process
 * default locale and returns a context with that locale. It is used for the base context of both
 * the application and KDNativeActivity.
 */
package com.g5e;

import android.app.Application;
import android.app.LocaleManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import java.util.Locale;

public class KDNativeApplication extends Application {
	public static Context applyLanguageOverride(Context context) {
		final String locale = getLanguageOverride(context);
		// A null override returns the context unchanged.
		if (locale == null)
			return context;
		final Locale newLocale = Locale.forLanguageTag(locale);
		// This sets the locale returned by Locale.getDefault for the whole process, not just for
		// this context.
		Locale.setDefault(newLocale);
		final Resources src = context.getResources();
		// The current configuration is copied, so the locale is the only thing that changes.
		final Configuration dstConfig = new Configuration(src.getConfiguration());
		dstConfig.setLocale(newLocale);
		return context.createConfigurationContext(dstConfig);
	}
	public static String getLanguageOverride(Context context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String locale = prefs.getString("KD_LOCALE", null);
		// migrate a stored preference to the per-app language setting
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			final LocaleManager localeManager = (LocaleManager)context.getSystemService(Context.LOCALE_SERVICE);
			// The stored tag is written to the app locales and the key removed, so the migration
			// runs once. commit writes synchronously.
			if (locale != null) {
				localeManager.setApplicationLocales(LocaleList.forLanguageTags(locale));
				prefs.edit().remove("KD_LOCALE").commit();
			}
			final LocaleList list = localeManager.getApplicationLocales();
			if (list.isEmpty())
				return null;
			// Only the first locale is returned: for the tags fr-CA,en the result is fr-CA.
			return list.get(0).toLanguageTag();
		}
		return locale;
	}
	public static void setLanguageOverride(Context context, String locale) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// A null locale clears the override by setting an empty list.
			final LocaleList list = locale != null ? LocaleList.forLanguageTags(locale) : LocaleList.getEmptyLocaleList();
			final LocaleManager localeManager = (LocaleManager)context.getSystemService(Context.LOCALE_SERVICE);
			localeManager.setApplicationLocales(list);
			return;
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Putting null for a key removes it, which clears the override on older versions.
		prefs.edit().putString("KD_LOCALE", locale).commit();
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(applyLanguageOverride(newBase));
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The returned context is discarded, so only the process default locale is restored after
		// a configuration change.
		applyLanguageOverride(this);
	}
}
