/*
 * Contract between the download thread and the launcher: progress on a 0 to 1000 scale, byte
 * counts, the context and a downloader factory; since calls arrive off the UI thread, any view
 * change has to be posted to it.
 */
package com.g5e;

import android.content.Context;

/** What DownloadThread reports to and asks of the launcher. Calls come from the download thread. */
public interface LauncherCallback
{
    Context getContext();

    // On the 0-1000 scale: 1000 when every file is in place, a negative value when the download failed.
    void updateProgress( int newProgress );

    // Bytes to download in all, and bytes added to the files so far.
    void setDownloadProgress( long total, long added );

    Downloader createDownloader();
}
