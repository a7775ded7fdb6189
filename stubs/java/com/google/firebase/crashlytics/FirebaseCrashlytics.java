/*
 * Stand-in for Firebase Crashlytics (the crash-report server can't be had here): a small
 * replacement that keeps the report it is given (exceptions, log lines, custom keys, user id) and
 * writes each entry to android.util.Log under the tag "FirebaseCrashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
	private static final String TAG = "FirebaseCrashlytics";
	private static FirebaseCrashlytics sInstance;
	private final List<Throwable> m_Exceptions = new ArrayList<>();
	private final List<String> m_Log = new ArrayList<>();
	private final Map<String, String> m_Keys = new HashMap<>();
	private String m_UserId;

	private FirebaseCrashlytics() {
	}

	public static synchronized FirebaseCrashlytics getInstance() {
		if (sInstance == null)
			sInstance = new FirebaseCrashlytics();
		return sInstance;
	}

	public synchronized void recordException(Throwable throwable) {
		// A null throwable is stored and logged here, whereas Crashlytics ignores it with a
		// warning.
		m_Exceptions.add(throwable);
		Log.i(TAG, "exception", throwable);
	}

	public synchronized void log(String message) {
		m_Log.add(message);
		Log.i(TAG, "log " + message);
	}

	public synchronized void setCustomKey(String key, String value) {
		m_Keys.put(key, value);
		Log.i(TAG, "key " + key + "=" + value);
	}

	public synchronized void setUserId(String identifier) {
		m_UserId = identifier;
		Log.i(TAG, "user id " + identifier);
	}
}
