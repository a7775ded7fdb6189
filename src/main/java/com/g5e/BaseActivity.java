/*
 * Base for the launcher's activities, giving them a lazily created root view, string and long
 * settings read from meta-data, and a check of permission results.
 */
package com.g5e;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsoluteLayout;

/**
 * Activity under the launcher: a full-window AbsoluteLayout as content, its configuration read from
 * the meta-data, and a handler on the main thread.
 */
public class BaseActivity extends Activity
{
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread, whichever thread
     * posts it.
     */
    protected final Handler handler = new Handler( Looper.getMainLooper() );
    private AbsoluteLayout rootLayout;

    // Created and set as the content view on the first call.
    @SuppressWarnings("deprecation")
    protected AbsoluteLayout getRootLayout()
    {
        if ( null == rootLayout )
        {
            rootLayout = new AbsoluteLayout( this );
            // Set as the content only once, so later calls return the same layout with its
            // children still in it.
            setContentView( rootLayout );
        }
        return rootLayout;
    }

    // Activity meta-data, else application meta-data; null when neither has the key.
    public String getConfigString( String key )
    {
        return KDUtils.getMetaDataString( this, key );
    }

    // 0 when the key is missing.
    public long getConfigLong( String key )
    {
        String value = getConfigString( key );
        // Only trim guards the parse: "12 " gives 12, while "abc" throws NumberFormatException to
        // the caller.
        return null == value ? 0 : Long.parseLong( value.trim() );
    }

    // An empty result (an interrupted request) grants nothing.
    protected static boolean allGranted( int[] grantResults )
    {
        return KDUtils.verifyPermissions( grantResults );
    }
}
