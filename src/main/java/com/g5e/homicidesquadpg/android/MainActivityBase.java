/*
 * Native-game activity base. onCreate loads the FMOD libraries, runs the base setup, starts FMOD
 * and gets Crashlytics, and onDestroy undoes this in reverse. The crash-report methods forward to
 * Crashlytics and do nothing while it is null: before onCreate, after onDestroy, or after a failed
 * lookup. sendEmail writes the given byte arrays to cache files and starts a send-mail intent with
 * them attached.
 */
package com.g5e.homicidesquadpg.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.g5e.KDNativeActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.fmod.FMOD;

public class MainActivityBase extends KDNativeActivity
{
	private static final String TAG = "MainActivityBase";
	FirebaseCrashlytics m_Crashlytics;

	/**
	 * Static, so callers need no activity instance to read the device API level.
	 */
	public static int GetSDKVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	private static native void nativeOnDismissSplash( Activity activity );

    // Falls back to the "L"-suffixed library variant if the plain one is missing
    private static void loadFmodLibrary( final String name )
    {
        try
        {
            System.loadLibrary( name );
        }
        catch( final UnsatisfiedLinkError e )
        {
            try
            {
                System.loadLibrary( name + 'L' );
            }
            catch( final UnsatisfiedLinkError e2 )
            {
                // When both names fail, the first error is rethrown with the second attached as
                // suppressed, so the trace shows both "fmod" and "fmodL".
                e.addSuppressed( e2 );
                throw e;
            }
        }
    }

	/**
	 * Each call gives a new random 36-character UUID string.
	 */
	public String GenerateGuid()
	{
    	return UUID.randomUUID().toString();
	}

	/**
	 * The arrays are parallel and sized by function_list; file_list and line_list must be at least
	 * that long, or indexing throws. If any array is null, the Throwable keeps the Java stack of
	 * this call.
	 */
	public void crashReportException( String desc, String[] function_list, String[] file_list, int[] line_list )
	{
		if( m_Crashlytics==null ) return;

		Throwable error = new Throwable( desc );
		if( function_list!=null && file_list!=null && line_list!=null )
		{
			StackTraceElement[] elements = new StackTraceElement[ function_list.length ];
			for( int i=0; i != elements.length; ++i )
			{
				// Example: "update", "main.lua" and 42 give the frame Lua.update(main.lua:42).
				elements[ i ] = new StackTraceElement( "Lua", function_list[ i ], file_list[ i ], line_list[ i ] );
			}

			error.setStackTrace( elements );
		}

		m_Crashlytics.recordException( error );
	}

	public boolean crashReportIsAvailable()
	{
		return m_Crashlytics!=null;
	}

	public void crashReportLog( String msg )
	{
		if( m_Crashlytics==null ) return;
		m_Crashlytics.log( msg );
	}

	public void crashReportSetKeyValue( String key, String value )
	{
		if( m_Crashlytics==null ) return;
		m_Crashlytics.setCustomKey( key, value );
	}

	public void crashReportSetUserID( String id )
	{
		if( m_Crashlytics==null ) return;
		m_Crashlytics.setUserId( id );
	}

	@Override
	public void dismissSplash()
	{
		Log.d( TAG, "dismissSplash" );
	    // Native code is told before the base class dismisses the splash.
	    nativeOnDismissSplash( this );
		super.dismissSplash();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both libraries are loaded before super.onCreate and FMOD.init run.
        loadFmodLibrary( "fmod" );
        loadFmodLibrary( "fmodstudio" );

		super.onCreate( savedInstanceState );
		FMOD.init( this );

		try
		{
			// On failure the field stays null, which turns every crash-report method into a no-op.
			m_Crashlytics = FirebaseCrashlytics.getInstance();
		}
		catch( Exception e )
		{
			m_Crashlytics = null;

			Log.w( TAG, "Failed to initialize FirebaseCrashlytics" );
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with FMOD.init in onCreate. Crashlytics is cleared only after the base teardown,
		// so calls made during it are still recorded.
		FMOD.close();
		super.onDestroy();
		m_Crashlytics = null;
	}
	/**
	 * The subject holds the device model, Android release and local date-time. Attachments are
	 * written under external cache and passed as file Uris.
	 */
	public void sendEmail( String address, byte[][] data, String[] filenames )
	{
		// Build Subject
		String dateTime = DateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM ).format( new Date() );
        String subject = "HSQUAD Log from " + Build.MODEL + " Version " + Build.VERSION.RELEASE + " at " + dateTime;
        
        Intent sendIntent = new Intent( Intent.ACTION_SEND );
		sendIntent.setType( "message/rfc822" );
        // Zero attachments send plain mail, one uses ACTION_SEND, more than one uses
        // ACTION_SEND_MULTIPLE. filenames needs at least data.length entries.
        if ( data.length > 0 ) {
			sendIntent.setType( "message/rfc822,application/octet-stream" );
		}
        if ( data.length > 1 ) {
			sendIntent.setAction( Intent.ACTION_SEND_MULTIPLE );
		}
		sendIntent.putExtra( Intent.EXTRA_SUBJECT, subject );
		sendIntent.putExtra( Intent.EXTRA_EMAIL, new String[] { address } );
		sendIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		sendIntent.putExtra( Intent.EXTRA_TEXT, "Pls find HSQUAD log/save in attachment" );

		try
		{
			File folder = new File( getExternalCacheDir(), "HSQUAD.mail" );
			if( !folder.exists() )
            {
				// The result of mkdirs is not checked; a folder that is still missing makes a file
				// write throw, which the catch below handles.
				folder.mkdirs();
			}

			ArrayList<Uri> attachmentUris = new ArrayList<>();
			for( int i = 0; i < data.length; i++ )
			{
				// A file of the same name is reused; FileOutputStream truncates it, so no old
				// contents remain.
				File file = new File( folder, filenames[ i ] );
				file.createNewFile();

				try( FileOutputStream out = new FileOutputStream(file) )
				{
					out.write( data[ i ] );
					out.flush();
				}

				attachmentUris.add( Uri.fromFile( file ) );
			}

			if( data.length==1 )
			{
				sendIntent.putExtra( Intent.EXTRA_STREAM, attachmentUris.get( 0 ) );
			}
			else if( data.length>1 )
			{
				sendIntent.putParcelableArrayListExtra( Intent.EXTRA_STREAM, attachmentUris );
			}
		}
		catch( Exception e )
		{
        	Log.w( "email", "Failed to prepare attachments" );
            e.printStackTrace();
            // Any failure drops every attachment, so the mail still opens with only subject and
            // text. Files already written stay in the folder.
            sendIntent.removeExtra( Intent.EXTRA_STREAM );
		}

		// If no app handles the intent, ActivityNotFoundException comes from here; it is not
		// caught in this method.
		startActivity( sendIntent );
	}
}
