/*
 * Static helpers used by the native bridge. They compare locales and compute display metrics,
 * caching them when the context is an activity and swapping width and height to match a requested
 * orientation. They also resolve storage paths with hard-coded fallbacks, read manifest metadata,
 * build view or send intents from URLs, including mailto parsing, and check system features. The
 * remaining helpers marshal Parcelables to bytes and check permission results. The metrics cache
 * is the only shared state: getDisplayMetrics and invalidateDisplayMetrics are synchronized on the
 * class, and the cache stays until invalidated.
 */
package com.g5e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.core.text.ICUCompat;

import java.util.Locale;

public class KDUtils
{
	private static DisplayMetrics m_DisplayMetrics;
	
	/**
	 * The match is asymmetric: an empty script or country on the first locale matches anything.
	 * For example, "en" matches "en_US", but "en_US" does not match "en", because the countries
	 * differ.
	 */
	public static boolean Locale_match(Locale first, Locale second)
	{
		if (first.equals(second))
			return true;
		
		if (!first.getLanguage().equals(second.getLanguage()))
			return false;
		
		// Maximizing fills in the likely script, so "zh_TW" and "zh_CN" compare as different
		// scripts even without explicit script tags.
		String firstScript = ICUCompat.maximizeAndGetScript(first);
		
		if (firstScript != null && !firstScript.isEmpty() && !firstScript.equals(ICUCompat.maximizeAndGetScript(second)))
			return false;
		
		String firstCountry = first.getCountry();
		String secondCountry = second.getCountry();
		
		return firstCountry == null || firstCountry.isEmpty() || firstCountry.equals(secondCountry);
	}
	
	synchronized public static DisplayMetrics getDisplayMetrics(Context context)
	{
		// The cached instance is shared and mutable, so callers must not modify it.
		if (m_DisplayMetrics != null)
			return m_DisplayMetrics;
		
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getRealMetrics(metrics);
		
		if (context instanceof Activity)
		{
			Activity activity = (Activity) context;
			int orientation = activity.getRequestedOrientation();
			
			boolean isPortraitRequested = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
			boolean isLandscapeRequested = orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
			
			// We can compensate for a switch on the current orientation and any requested one
			// Do not invert any matching orientation, including sensor as it's adaptive to the used values
			
			boolean isWidthBigger = metrics.widthPixels > metrics.heightPixels;
			// For example, landscape requested while the display reports 1080x2340 returns
			// 2340x1080. Swapped results are never cached, so each call recomputes them.
			if (isLandscapeRequested && metrics.widthPixels < metrics.heightPixels || isPortraitRequested && isWidthBigger)
			{
				// Invert the values, but do not cache them
				
				int width = metrics.widthPixels;
				metrics.widthPixels = metrics.heightPixels;
				metrics.heightPixels = width;
				
				return metrics;
			} else
				m_DisplayMetrics = metrics;
		}
		
		return metrics;
	}
	
	public static String getExternalCachePath(Context context)
	{
		try
		{
			return context.getExternalCacheDir().getAbsolutePath();
		} catch(Throwable ex)
		{
			// Any failure, including a null external cache directory, falls back to the internal
			// cache path.
			return getInternalCachePath(context);
		}
	}
	
	public static String getExternalDataPath(Context context)
	{
		try
		{
			return context.getExternalFilesDir(null).getAbsolutePath();
		} catch(Throwable ex)
		{
			// Unlike the primary path, this fallback ends with a slash.
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/";
		}
	}
	
	public static String getInternalCachePath(Context context)
	{
		try
		{
			return context.getCacheDir().getAbsolutePath();
		} catch(Throwable ex)
		{
			// The fallback is built from the package name. The primary path from getCacheDir has
			// no trailing slash.
			return Environment.getDataDirectory().getAbsolutePath() + "/data/" + context.getPackageName() + "/cache/";
		}
	}
	
	public static String getInternalDataPath(Context context)
	{
		try
		{
			return context.getFilesDir().getAbsolutePath();
		} catch(Throwable ex)
		{
			return Environment.getDataDirectory().getAbsolutePath() + "/data/" + context.getPackageName() + "/files/";
		}
	}
	
	static native String getLocalized(String str);
	
	public static String getMetaDataString(Context context, String key)
	{
		if (context instanceof Activity)
		{
			try
			{
				PackageManager pm = context.getPackageManager();
				ActivityInfo ai = pm.getActivityInfo(((Activity) context).getIntent().getComponent(), PackageManager.GET_META_DATA);
				// A missing metadata bundle or key throws here, and the exception is swallowed so
				// the application-level lookup runs next.
				return ai.metaData.get(key).toString();
			} catch(Throwable ex)
			{
				// Use application data
			}
		}
		
		try
		{
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Non-string values are converted with toString. A missing key yields null through the
			// catch.
			return ai.metaData.get(key).toString();
		} catch(Throwable ex)
		{
			return null;
		}
	}
	
	public static String getUDID(Context context)
	{
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static Intent intentForURL(Context context, String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
		// An "intent" query parameter replaces the action and is removed from the URL by literal
		// text match with the value the sanitizer returns; a parameter after it keeps the "?".
		String intentAction = sanitizer.getValue("intent");
		
		// Strip intent extra
		if (intentAction != null)
		{
			url = url.replace("?intent="+intentAction+"&", "?").replace("?intent="+intentAction, "").replace("&intent="+intentAction, "");
			intent.setAction(intentAction);
		}

		Uri uri = Uri.parse(url);
		
		// An empty URL leaves the intent without data, returning a bare view or overridden action.
		if (!Uri.EMPTY.equals(uri))
		{
			intent.setData(uri);
			
			if (MailTo.isMailTo(url))
			{
				MailTo mailTo = MailTo.parse(url);
				String body = mailTo.getBody();
				if (body != null)
				{
					// On devices with the feature checked by isGooglePlayGamesOnPC, the mailto
					// view intent is kept and only the body is reduced to plain text.
					if (isGooglePlayGamesOnPC(context))
					{
						// Keep the mailto URL, with the body reduced to plain text
						mailTo.putBody(Html.fromHtml(body).toString());
						intent.setData(Uri.parse(mailTo.toString()));
					}
					else
					{
						boolean isHTML = body.startsWith("<html>");
						boolean isAmazon = android.os.Build.MANUFACTURER.equalsIgnoreCase("amazon");
						
						String to = mailTo.getTo();
						if (to != null && !to.isEmpty())
							intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
						
						String cc = mailTo.getCc();
						if (cc != null && !cc.isEmpty())
							intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
						
						String subject = mailTo.getSubject();
						if (subject != null && !subject.isEmpty())
							intent.putExtra(Intent.EXTRA_SUBJECT, subject);
						
						// On devices whose manufacturer matches the checked string, HTML bodies
						// are sent as raw text extra only.
						if (isHTML && !isAmazon)
						{
							Spanned html = Html.fromHtml(body);
							intent.putExtra(Intent.EXTRA_TEXT, html);
							intent.putExtra(Intent.EXTRA_HTML_TEXT, body);
						}
						else
							intent.putExtra(Intent.EXTRA_TEXT, body);
						
						// A mailto with a body becomes a send intent. The mailto URI set as data
						// above is still attached.
						intent.setAction(Intent.ACTION_SEND);
						intent.setType(isHTML ? "text/html" : "text/plain");
					}
				}
			}
		}
		
		return intent;
	}
	
	synchronized public static void invalidateDisplayMetrics(Context context)
	{
		m_DisplayMetrics = null;
	}
	
	public static boolean isDarkMode(Context context)
	{
		// Only an explicit night configuration counts; undefined night mode returns false.
		return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
	}
	
	public static boolean isGooglePlayGamesOnPC(Context context)
	{
		PackageManager manager = context.getPackageManager();
		return manager.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
	}
	
	public static boolean isRunningOnChromebook(Context context)
	{
		PackageManager manager = context.getPackageManager();
		return manager.hasSystemFeature("org.chromium.arc.device_management") || manager.hasSystemFeature("org.chromium.arc");
	}
	
	public static boolean isTabletDisplay(Context activityContext)
	{
		//Compute screen size
		DisplayMetrics dm = KDUtils.getDisplayMetrics(activityContext);
		// The int sum of squares is divided by the float dpi product. For example, 1920x1200 at
		// 320 dpi gives sqrt(5126400 / 102400) ≈ 7.07 inches, which counts as a tablet.
		double screenInches = Math.sqrt((dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / (dm.xdpi * dm.ydpi));

		//Tablet requires a minimum diagonal size of 7 inches
		return screenInches >= 7;
	}
	
	public static byte[] marshall(Parcelable parcelable)
	{
		Parcel parcel = Parcel.obtain();
		try
		{
			parcelable.writeToParcel(parcel, 0);
			// Writes with flags 0. The Parcel is recycled in every case, so the returned array is
			// the only result.
			return parcel.marshall();
		} finally
		{
			parcel.recycle();
		}
	}
	
	public static void setFullscreenUiVisibility(View view)
	{
		// Hides the status and navigation bars. Sticky immersive mode lets them reappear briefly
		// on swipe without clearing the flags.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	public static <T extends Parcelable> T unmarshall(byte[] data, Parcelable.Creator<T> creator)
	{
		Parcel parcel = Parcel.obtain();
		try
		{
			parcel.unmarshall(data, 0, data.length);
			// Unmarshalling leaves the read position at the end, so it is rewound before the
			// creator reads.
			parcel.setDataPosition(0);
			return creator.createFromParcel(parcel);
		} finally
		{
			parcel.recycle();
		}
	}
	
	public static boolean verifyPermissions(int[] grantResults)
	{
		// At least one result must be checked.
		if(grantResults.length < 1){
			// An empty array, as delivered when a request is interrupted, counts as not granted.
			return false;
		}
		
		// Verify that each required permission has been granted, otherwise return false.
		for (int result : grantResults)
		{
			if (result != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		
		return true;
	}
}
