/*
 * Works only through LauncherCallback: it takes the context and a Downloader from it and sends it
 * byte counts and the final status. All sizes are checked before any fetch, so the total of
 * missing bytes is fixed up front and every report uses that same total. Files are written in
 * place under the download directory, and an invalid file is always deleted before it is fetched
 * again.
 */
package com.g5e;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches each file of fsExtra.manifest that is missing or of the wrong size into the download
 * directory, reporting the bytes and the 0-1000 progress to the launcher, then 1000 when all are in
 * place or -1 on a failure. An interrupt stops it without a report.
 */
public class DownloadThread extends Thread
{
    private final LauncherCallback callback;

    public DownloadThread( LauncherCallback callback )
    {
        this.callback = callback;
    }

    // The app's OBB folder on shared storage; getObbDir gives null while that storage is unavailable.
    public static String getDownloadDirectory( Context context )
    {
        File dir = context.getObbDir();
        if ( null == dir )
        {
            // Fallback under the external storage root, following the same Android/obb/<package>
            // layout.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/" + context.getPackageName();
        }
        return dir.getAbsolutePath();
    }

    // Present with the given size. With deleteInvalid, a file of another size is deleted.
    public static boolean isFileValid( Context context, String name, long size, boolean deleteInvalid )
    {
        File file = new File( getDownloadDirectory( context ), name );
        boolean valid = file.isFile() && file.length() == size;
        if ( !valid && deleteInvalid )
        {
            // Deleting here means a stale or partial file is never appended to; the next fetch
            // writes it from scratch.
            file.delete();
        }
        return valid;
    }

    @Override
    public void run()
    {
        Context context = callback.getContext();
        try
        {
            List<ManifestEntry> entries = new ArrayList<>();
            Reader reader = new InputStreamReader( context.getAssets().open( "fsExtra.manifest" ) );
            KDLauncherActivity.loadManifest( entries, reader );
            reader.close();

            List<ManifestEntry> missing = new ArrayList<>();
            long total = 0;
            for ( ManifestEntry entry : entries )
            {
                // Valid files are skipped and invalid ones deleted, so with files of 10, 20 and 30
                // MB and only the 20 MB one intact, the total is 40 MB.
                if ( !isFileValid( context, entry.file.toString(), entry.size, true ) )
                {
                    missing.add( entry );
                    total += entry.size;
                }
            }

            Downloader downloader = callback.createDownloader();
            long added = 0;
            // A first report at 0 lets the launcher show the total at once; with nothing missing,
            // both counts are 0.
            callback.setDownloadProgress( total, added );
            byte[] buffer = new byte[64 * 1024];
            for ( ManifestEntry entry : missing )
            {
                File file = new File( getDownloadDirectory( context ), entry.file.toString() );
                file.getParentFile().mkdirs();
                InputStream in = downloader.open( entry.file.getPath() );
                OutputStream out = new FileOutputStream( file );
                try
                {
                    // Each chunk of up to 64 KB is reported as soon as it is written.
                    for ( int n; ( n = in.read( buffer ) ) > 0; )
                    {
                        // The finally block still closes both streams; the partial file stays and
                        // is deleted as invalid on the next run.
                        if ( isInterrupted() )
                        {
                            return;
                        }
                        out.write( buffer, 0, n );
                        added += n;
                        callback.setDownloadProgress( total, added );
                    }
                }
                finally
                {
                    out.close();
                    in.close();
                }
                // A response shorter or longer than the manifest size deletes the file and ends
                // the whole run with -1 through the catch below.
                if ( !isFileValid( context, entry.file.toString(), entry.size, true ) )
                {
                    throw new IOException( "wrong size: " + entry );
                }
            }
            if ( !isInterrupted() )
            {
                callback.updateProgress( 1000 );
            }
        }
        catch ( Exception ex )
        {
            Log.e( "g5launcher", "download failed", ex );
            // As on success, a thread that was interrupted reports nothing.
            if ( !isInterrupted() )
            {
                callback.updateProgress( -1 );
            }
        }
    }
}
