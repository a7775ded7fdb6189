/*
 * Tests the app's language override. KDNativeContext stores the override, and
 * KDNativeApplication.applyLanguageOverride returns a context using that locale, or the same
 * context when none is set. A value left under KD_LOCALE in the default shared preferences moves
 * to the per-app setting on its first read. enumLanguages keeps only those of the user's default
 * locales that the app's locale config offers.
 */
package com.g5e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KDNativeApplicationTest {
	@Test
	public void languageOverrideIsStoredAndApplied() {
		Context app = RuntimeEnvironment.getApplication();
		KDNativeContext context = new KDNativeContext(app);
		context.setPrimaryLanguageOverride("fr-FR");
		assertEquals("fr-FR", context.getPrimaryLanguageOverride());
		// With fr-FR set, the first locale of the returned context's resources has language fr.
		assertEquals("fr", KDNativeApplication.applyLanguageOverride(app).getResources().getConfiguration().getLocales().get(0).getLanguage());
		context.setPrimaryLanguageOverride(null);
		assertNull(context.getPrimaryLanguageOverride());
		// After clearing with null, the very same context object comes back.
		assertEquals(app, KDNativeApplication.applyLanguageOverride(app));
	}

	@Test
	public void storedLanguageMigratesToPerAppSetting() {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KD_LOCALE", "de-DE").commit();
		// The first read returns the old value and removes the KD_LOCALE key. The second read
		// still gives de-DE, so the value now lives in the per-app setting.
		assertEquals("de-DE", KDNativeApplication.getLanguageOverride(app));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("KD_LOCALE"));
		assertEquals("de-DE", KDNativeApplication.getLanguageOverride(app));
	}

	@Test
	public void enumLanguagesKeepsUserLanguagesThatLocaleConfigOffers() throws Exception {
		KDNativeContext context = new KDNativeContext(RuntimeEnvironment.getApplication());
		LocaleList.setDefault(LocaleList.forLanguageTags("ja-JP,de-DE,fr-CA,ru-RU"));
		// Of ja-JP, de-DE, fr-CA and ru-RU, only de-DE and ru-RU remain, in the user's order.
		assertArrayEquals(new String[] { "de-DE", "ru-RU" }, context.enumLanguages());
		LocaleList.setDefault(LocaleList.forLanguageTags("ja-JP"));
		// When none of the user's locales is offered, the result is en-US alone.
		assertArrayEquals(new String[] { "en-US" }, context.enumLanguages());
	}
}
