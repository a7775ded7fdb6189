/*
 * Only the meta-data key differs from DefaultDownloader; the lookup, the HTTP request and the
 * missing-key error all come from Downloader.open.
 */
package com.g5e;

import android.content.Context;

/** Downloads the extra files of Amazon builds from the address in KD_DOWNLOAD_URL_AMAZON. */
public class AmazonDownloader extends Downloader
{
    public AmazonDownloader( Context context )
    {
        super( context );
    }

    @Override
    protected String getAddressKey()
    {
        return "KD_DOWNLOAD_URL_AMAZON";
    }
}
