/*
 * Stand-in for Firebase Analytics (the analytics server can't be had here): a small replacement
 * that records the user properties it is given and writes each to android.util.Log under the tag
 * "FirebaseAnalytics".
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics sInstance;
	private final Map<String, String> m_UserProperties = new HashMap<>();

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new FirebaseAnalytics();
		return sInstance;
	}

	public void setUserProperty(String name, String value) {
		// Name and value lengths are not checked here, whereas Firebase Analytics drops a property
		// whose name or value is too long.
		synchronized (m_UserProperties) {
			// A null value clears the property, as the real SDK does.
			if (value == null)
				m_UserProperties.remove(name);
			else
				m_UserProperties.put(name, value);
		}
		Log.i("FirebaseAnalytics", "user property " + name + "=" + value);
	}
}
