/*
 * Content provider used only for its start-up hook: the system creates it while the app's process
 * starts, before any activity, and onCreate calls A3LMessaging.init with a callback that just logs
 * readiness or failure. Every data method does nothing and returns null or zero.
 */
package com.g5e.xpromo.messaging.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.g5e.xpromo.messaging.A3LMessaging;
import com.g5e.xpromo.messaging.registration.OnInitCallback;

/**
 * Starts messaging when the app's process starts. It serves no content.
 */
public class A3LMessagingInitProvider extends ContentProvider {
    private static final String TAG = "A3LMessagingInit";

    @Override
    public boolean onCreate() {
        A3LMessaging.init(getContext(), new OnInitCallback() {
            @Override
            public void onReady(String token) {
                Log.d(TAG, "Messaging ready");
            }

            @Override
            public void onError(Exception e) {
                // Failures are only logged; nothing here tries again.
                Log.e(TAG, "Messaging registration failed", e);
            }
        });
        // Returning true reports the provider as loaded; registration results arrive later through
        // the callback.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
