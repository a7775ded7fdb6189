/*
 * Subclasses pick only the meta-data key; open reads the address again on every call and returns
 * the live response body, which the caller must close.
 */
package com.g5e;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens a file of the extra package over HTTP. Its path is appended to the address that the
 * meta-data under getAddressKey() gives (ending in '/').
 */
public abstract class Downloader
{
    protected final Context context;

    protected Downloader( Context context )
    {
        this.context = context;
    }

    protected abstract String getAddressKey();

    public InputStream open( String path ) throws IOException
    {
        String address = KDUtils.getMetaDataString( context, getAddressKey() );
        if ( null == address )
        {
            throw new IOException( "no " + getAddressKey() );
        }
        // Plain concatenation adds no separator, so the address's trailing '/' is what keeps it
        // apart from the path.
        HttpURLConnection connection = (HttpURLConnection) new URL( address + path ).openConnection();
        int status = connection.getResponseCode();
        if ( HttpURLConnection.HTTP_OK != status )
        {
            // Any status but 200, a 206 or an unfollowed redirect included, is an error, and the
            // connection is released before throwing.
            connection.disconnect();
            throw new IOException( "HTTP " + status + " " + address + path );
        }
        return connection.getInputStream();
    }
}
