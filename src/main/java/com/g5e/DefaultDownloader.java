package com.g5e;

import android.content.Context;

/** Downloads the extra files from the address in KD_DOWNLOAD_URL. */
public class DefaultDownloader extends Downloader
{
    public DefaultDownloader( Context context )
    {
        super( context );
    }

    @Override
    protected String getAddressKey()
    {
        return "KD_DOWNLOAD_URL";
    }
}
