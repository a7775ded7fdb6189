package com.safedk.android.utils;

import android.util.Log;

/** Stand-in for SafeDK's Logger: writes to android.util.Log under the tag "SafeDK". */
public class Logger {
    public static void d(final String message) {
        Log.d("SafeDK", message);
    }
}
