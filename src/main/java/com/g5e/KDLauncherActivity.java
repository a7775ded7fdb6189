/*
 * Decides at startup whether the extra data files are already in place, then either launches the
 * game activity or downloads the files first. onCreate parses the bundled asset "fsExtra.manifest"
 * into manifestEntries and checks each listed file's size. If every entry passes, launchGame posts
 * the launch intent. Otherwise checkPermissionsAndStart asks for storage write permission on
 * Android M and later; once it is granted, the method builds a progress overlay and starts a
 * DownloadThread. That thread reports back through the LauncherCallback methods, which hop to the
 * UI thread, and onDestroy interrupts a download still running.
 */
package com.g5e;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collection;
import java.util.HashSet;

public class KDLauncherActivity extends BaseActivity implements LauncherCallback
{
    /**
     * Filled by checkFilesPresent and read by launchGame, so the manifest must be loaded before a
     * launch. If the manifest asset is missing or unreadable, the set stays empty.
     */
    private Collection<ManifestEntry> manifestEntries;
    /**
     * Holds a value only while a download is running. launchGame clears it so that onDestroy does
     * not interrupt a thread that has finished.
     */
    DownloadThread downloadThread;

    AlertDialog progressDialog;
    ProgressBar progressBar;
    TextView statusText;

    int progress;

    public KDLauncherActivity()
    {
        manifestEntries = new HashSet<>();
    }

    // Each line is "<size> /<path>"; the size ends one character before the slash.
    static void loadManifest ( Collection<ManifestEntry> entries, Reader reader ) throws IOException
    {
        BufferedReader lineReader = new BufferedReader( reader );

        while ( true )
        {
            String line = lineReader.readLine();
            if ( line == null )
            {
                // The end of the stream ends parsing; the caller owns the reader and closes it.
                return;
            }
            // Trimming strips trailing whitespace such as a carriage return, which would otherwise
            // end up in the file name.
            line = line.trim();

            // For "1024 /main.obb" the slash is at index 5, the size is substring(0,4) = "1024"
            // and the file is "main.obb". A line with no slash, a blank line or a non-numeric size
            // throws here or in parseLong, and parsing stops at that line.
            int index = line.indexOf ( '/' );
            String fileName = line.substring( index + 1 );

            ManifestEntry entry = new ManifestEntry();
            entry.size = Long.parseLong ( line.substring( 0, index-1 ) );
            entry.file = new File ( fileName );
            Log.i( "g5launcher", entry.toString() );
            entries.add( entry );
        }
    }

    @SuppressWarnings("deprecation")
    private void buildProgressUi()
    {
        // Dims the whole root layout with a translucent black (alpha 0xa0) behind the progress
        // views.
        final AbsoluteLayout layout = getRootLayout();
        layout.setBackgroundColor( 0xa0000000 );

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay().getMetrics( metrics );

        progressBar = new ProgressBar( this, null, android.R.attr.progressBarStyleHorizontal );
        // Arguments are width, height, x, y. At 1280x720 and 240 dpi this gives a 640x16 bar at x
        // 320 (centred) and y 576+30 = 606; the height and offsets scale with density relative to
        // DENSITY_HIGH.
        progressBar.setLayoutParams( new AbsoluteLayout.LayoutParams (
                metrics.widthPixels/2,
                (metrics.widthPixels/80) * metrics.densityDpi / DisplayMetrics.DENSITY_HIGH,
                metrics.widthPixels/4,
                (int)( metrics.heightPixels * 4/5 + metrics.densityDpi * 30 / DisplayMetrics.DENSITY_HIGH ) ) );
        // Progress values are on a 0 to 1000 scale, not 0 to 100.
        progressBar.setMax( 1000 );

        layout.addView ( progressBar );

        statusText = new TextView (this);
        // Centred box two-thirds of the width wide. At 240 dpi it spans y 501 to 601, ending just
        // above the bar at 606, so bottom-aligned text sits directly over the bar.
        statusText.setLayoutParams ( new AbsoluteLayout.LayoutParams(
                (metrics.widthPixels*2)/3,
                metrics.densityDpi * 100 / DisplayMetrics.DENSITY_HIGH,
                metrics.widthPixels/6,
                (int)( metrics.heightPixels *4/5 - metrics.densityDpi * 75 / DisplayMetrics.DENSITY_HIGH ) ) );
        statusText.setTextColor( Color.WHITE );
        statusText.setShadowLayer( 2, 0, 0, Color.BLACK );
        statusText.setGravity( Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL );

        layout.addView ( statusText );

        // Only created here, not shown; its cancel and OK listeners keep a reference to this
        // activity.
        progressDialog = new AlertDialog.Builder( this ).create();
        progressDialog.setCanceledOnTouchOutside( false );
        progressDialog.setOnCancelListener ( new CancelListener(this) );
        progressDialog.setButton( AlertDialog.BUTTON_POSITIVE, getString( android.R.string.ok ), new OkClickListener(this) );
    }

    @TargetApi(Build.VERSION_CODES.M)
    final void checkPermissionsAndStart()
    {
        // Below Android M, permissions are granted at install, so the download starts straight
        // away.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                PackageManager.PERMISSION_GRANTED != checkSelfPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
        {
            // The request code must match the one checked in onRequestPermissionsResult, which
            // calls this method again after a grant.
            requestPermissions ( new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0x4b1d );
        }
        else
        {
            // The views that the progress callbacks update are created before the thread that
            // reports progress starts.
            buildProgressUi();
            downloadThread = new DownloadThread( this );
            downloadThread.start();
        }
    }

    final void launchGame()
    {
        Intent intent = new Intent();
        intent.setClassName( this, getConfigString( "KD_LAUNCH_EXE" ) );

        // Every entry writes the same extra key, so with several entries only the path of the last
        // one visited remains, and HashSet order is unspecified.
        for ( ManifestEntry entry : manifestEntries )
        {
            intent.putExtra ( "KD_OBB_PATH", new File( new File( DownloadThread.getDownloadDirectory( this ) ), entry.file.toString() ).getAbsolutePath() );
        }

        // The launch runs after KD_LAUNCH_DELAY milliseconds rather than immediately.
        handler.postDelayed( new LaunchRunnable( this, intent ), getConfigLong( "KD_LAUNCH_DELAY" ) );
        downloadThread = null;
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    public void updateProgress(int newProgress)
    {
        // The callbacks may be called from the download thread; runOnUiThread moves the view
        // updates onto the UI thread.
        runOnUiThread( new ProgressRunnable( this, newProgress ) );
    }

    @Override
    public void setDownloadProgress(long total, long added)
    {
        runOnUiThread( new DownloadProgressRunnable( this, total, added ) );
    }

    @Override
    public Downloader createDownloader()
    {
        // A package name such as "x.y.amzn" selects AmazonDownloader; any other name gets
        // DefaultDownloader.
        if( getPackageName().contains( ".amzn" ) )
        {
            return new AmazonDownloader( this );
        }
        else
        {
            return new DefaultDownloader( this );
        }
    }

    boolean checkFilesPresent()
    {
        try
        {
            // A missing or malformed manifest is only printed. The entries parsed before the
            // failure are kept, and with none the loop below returns true.
            Reader reader = new InputStreamReader ( getAssets().open( "fsExtra.manifest" ) );
            loadManifest ( manifestEntries, reader );
            reader.close();
        }
        catch ( Exception ex )
        {
            System.err.println ( ex );
        }

        for ( ManifestEntry entry : manifestEntries )
        {
            // The first file that fails the size check stops the scan and forces a download.
            if( !DownloadThread.isFileValid( this, entry.file.toString(), entry.size, false ) )
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean onSearchRequested()
    {
        return false;
    }

    @Override
    public void onBackPressed()
    {
        // Back does not finish directly; it asks for confirmation with yes, no and cancel choices.
        AlertDialog dialog = new AlertDialog.Builder( this ).create();

        dialog.setMessage ( getString( R.string.text_close ) );
        dialog.setButton( AlertDialog.BUTTON_POSITIVE, getString( R.string.text_button_yes ), new YesClickListener( this ) );
        dialog.setButton( AlertDialog.BUTTON_NEGATIVE, getString( R.string.text_button_no ), new NoClickListener( this ) );
        dialog.setButton( AlertDialog.BUTTON_NEUTRAL, getString( R.string.text_button_cancel ), new CancelClickListener( this ) );

        dialog.show();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        Log.i( "g5launcher", "$Revision: 500411 $ $Date: 2016-10-24 13:21:34 +0300 (Mon, 24 Oct 2016) $" );
        super.onCreate( savedInstanceState );

        if ( checkFilesPresent() )
        {
            launchGame();
        }
        else
        {
            checkPermissionsAndStart();
        }
    }


    @Override
    protected void onDestroy()
    {
        if ( null != downloadThread )
        {
            // Interrupting only requests a stop; the thread has to notice the interrupt itself.
            downloadThread.interrupt();
        }

        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if ( 0x4b1d == requestCode )
        {
            // After a grant, checkPermissionsAndStart runs again; this time the permission check
            // passes and the download starts.
            if ( allGranted( grantResults ) )
            {
                checkPermissionsAndStart();
            }
            else
            {
                AlertDialog dialog = new AlertDialog.Builder( this ).create();

                dialog.setMessage( String.format( getString( R.string.text_denied_permission ), getTitle() ) );

                // A true result means the user denied the permission without choosing never to be
                // asked again. In the other case the dialog also offers a button that opens the
                // app settings.
                if ( shouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE ) )
                {
                    dialog.setButton( AlertDialog.BUTTON_POSITIVE, getString( android.R.string.ok ), new RationaleOkListener( this ) );
                    dialog.setOnDismissListener( new RationaleDismissListener( this ) );
                }
                else
                {
                    dialog.setButton( AlertDialog.BUTTON_POSITIVE, getString( android.R.string.ok ), new DeniedOkListener( this ) );
                    dialog.setOnDismissListener( new DeniedDismissListener( this ) );
                    dialog.setButton( AlertDialog.BUTTON_NEUTRAL, getString( R.string.text_button_app_settings ), new AppSettingsListener( this ) );
                }

                dialog.show();
            }
        }
    }
}
