/*
 * Gives native game code a set of Android helpers: screen rotation, clipboard access, opening
 * links in a custom tab, the launch URL, install-referrer lookup and push-payload forwarding. The
 * install referrer is handled in two steps. RetrieveInstallReferrer fetches the raw referrer
 * string once and saves it to private preferences and a static field. GetInstallReferrer later
 * decodes that string and pulls out the pgplReferrerId value. Clipboard reads and push payloads go
 * back to native code through native methods instead of return values.
 */
package com.g5e.pgpl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.browser.customtabs.CustomTabsIntent;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.g5e.KDNativeContext;

import org.json.JSONObject;

public class Util {

  public final static String PGPL_PREFS = "com.g5e.pgpl.prefs";
  public final static String PGPL_KEY_REFERRER = "pgplReferrerId";
  public final static String KEY_REFERRER = "referrer";


  private static Util mInstance = null;
  /**
   * Creates the shared instance on the first call and returns that same object afterwards.
   */
  public static Util GetInstance() {
    if ( mInstance == null ) {
      mInstance = new Util();
    }
    return mInstance;
  }

  /**
   * Set only by the instance method OnPushReceived, so it stays null until a push arrives; the
   * getter reports null as "".
   */
  private static String mLastCustomPushData;

  
  public static String GetLastCustomPushData() {
	  return mLastCustomPushData != null ? mLastCustomPushData : "";
  }
  
  /**
   * Maps the default display's current rotation onto the constants below; ROTATION_90 counts as
   * landscape-right and ROTATION_270 as landscape-left. Any other value returns
   * DEVICE_ORIENTATION_UNKNOWN.
   */
  public  static int  GetDeviceOrientation ( KDNativeContext pContext ) {
  
	  WindowManager wm = (WindowManager) pContext.getActivity().getSystemService(Context.WINDOW_SERVICE);
      Display d = wm.getDefaultDisplay();

      switch( d.getOrientation() ) {
      	case Surface.ROTATION_0:
      		return DEVICE_ORIENTATION_PORTRAIT;
      	case Surface.ROTATION_90:
      		return DEVICE_ORIENTATION_LANDSCAPE_RIGHT;
      	case Surface.ROTATION_180:
      		return DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN;
      	case Surface.ROTATION_270:
      		return DEVICE_ORIENTATION_LANDSCAPE_LEFT;
      }
      
      return DEVICE_ORIENTATION_UNKNOWN;
	  
  }
  
  public final static int DEVICE_ORIENTATION_UNKNOWN = 0;
  public final static int DEVICE_ORIENTATION_PORTRAIT = 1;
  public final static int DEVICE_ORIENTATION_PORTRAIT_UPSIDE_DOWN = 2;
  public final static int DEVICE_ORIENTATION_LANDSCAPE_LEFT = 3;
  public final static int DEVICE_ORIENTATION_LANDSCAPE_RIGHT = 4;    


  /**
   * Holds the raw referrer exactly as received. The retrieval callback fills it, or
   * GetInstallReferrer loads it lazily from preferences.
   */
  private static String mInstallReferrer = null;

  /**
   * Example: the stored referrer "a%3D1%26pgplReferrerId%3Dabc%26b%3D2" decodes to
   * "a=1&pgplReferrerId=abc&b=2". The key is found at index 4, and adding its length plus one
   * moves past the '='. That leaves "abc&b=2", which is cut at '&' to give "abc".
   */
  public static String GetInstallReferrer(KDNativeContext pContext) {

    SharedPreferences prefs = pContext.getActivity().getSharedPreferences(PGPL_PREFS, Context.MODE_PRIVATE);

    // When nothing is stored the default is "", so the lookup below returns "" without error.
    if ( mInstallReferrer == null ) {
      mInstallReferrer = prefs.getString(KEY_REFERRER, "");
    }

    System.out.println("[pgpl] received install referrer: " + mInstallReferrer);


    // The in-memory value stays as received, so each call decodes it once.
    final String referrer;
    try {

      referrer = java.net.URLDecoder.decode(mInstallReferrer, "UTF-8");

    } catch (Throwable t) {

      return "";
    }

    int start = referrer.indexOf(PGPL_KEY_REFERRER);

    if ( start == -1 ) {

      System.out.println("[pgpl] pgplReferrerId not found");

      return "";
    }

    // Only the stored copy is blanked. The in-memory field still holds the referrer, so later
    // calls in this process return the same id. Because the key now exists in preferences,
    // RetrieveInstallReferrer will not query the API again.
    prefs.edit().putString(KEY_REFERRER, "").apply();

    // The extra one skips the '=' that follows the key.
    start += PGPL_KEY_REFERRER.length() + 1;

    String result = referrer.substring(start);

    int end = result.indexOf('&');

    if ( end != -1 ) {
      result = result.substring(0, end);
    }

    return result;
  }


  /**
   * Delivers the text through ClipboardCallbak rather than returning it. An empty clipboard, or a
   * first item with no text, throws inside the try and is reported as "".
   */
  public static void GetClipboardText(final KDNativeContext pContext) {

    try {
      ClipboardManager clipboard = (ClipboardManager) pContext.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);

      ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);

      ClipboardCallbak(item.getText().toString());

    } catch (Exception e) {

      ClipboardCallbak("");
    }
  }

  public static void SetClipboardText(final KDNativeContext pContext, final String pText) {

    ClipboardManager clipboard = (ClipboardManager) pContext.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
    // The text also serves as the clip's label.
    ClipData clip = ClipData.newPlainText(pText, pText);

    if ( clipboard != null && clip != null ) {
      clipboard.setPrimaryClip(clip);
    }
  }

  /**
   * Launch failures, such as a missing browser or an unparsable URL, are only logged.
   */
  public static void OpenURLInCustomTabs(final KDNativeContext pContext, final String pUrlString) {

    try {
      CustomTabsIntent lCustomTabsIntent = new CustomTabsIntent.Builder().build();
      lCustomTabsIntent.launchUrl(pContext.getActivity(), Uri.parse(pUrlString));
    } catch ( Exception lError ) {
      System.out.println("[pgpl] exception: " + lError.getMessage());
    }
  }


  /**
   * Returns the data URI only when the activity was started with ACTION_VIEW; any other launch
   * returns "".
   */
  public static String GetLaunchURL(final KDNativeContext pContext) {
    Intent lIntent = pContext.getActivity().getIntent();
    if ( Intent.ACTION_VIEW.equals(lIntent.getAction()) ) {
      Uri lUri = lIntent.getData();
      if ( lUri != null ) {
        return lUri.toString();
      }
    }
    return "";
  }


  /**
   * Native receiver for the result of GetClipboardText.
   */
  public native static void ClipboardCallbak(final String pStr);


  /**
   * Runs at most once per install: after the first successful read, the key is present in
   * preferences and later calls do nothing. The result arrives asynchronously, so
   * GetInstallReferrer called before the callback still sees the old or empty value.
   */
  public static void RetrieveInstallReferrer(final KDNativeContext pContext) {

    SharedPreferences prefs = pContext.getActivity().getSharedPreferences(PGPL_PREFS, Context.MODE_PRIVATE);

    // if there's a value in the preferences, skip retrieving data from the API
    if ( !prefs.contains(KEY_REFERRER) ) {
      InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(pContext.getActivity()).build();
      System.out.println("[pgpl] Install Referrer API client created");

      referrerClient.startConnection(new InstallReferrerStateListener() {
        @Override
        public void onInstallReferrerSetupFinished(int responseCode) {
          switch (responseCode) {
            case InstallReferrerClient.InstallReferrerResponse.OK:
              try {

                // The raw, still-encoded string is both cached and saved; decoding happens only in
                // GetInstallReferrer.
                mInstallReferrer = referrerClient.getInstallReferrer().getInstallReferrer();
                pContext.getActivity().getSharedPreferences(PGPL_PREFS, Context.MODE_PRIVATE).edit().putString(KEY_REFERRER, mInstallReferrer).apply();

                System.out.println("[pgpl] received install referrer: " + mInstallReferrer);

              } catch ( Exception e ) {
                System.err.println("[pgpl] Install Referrer API exception. getInstallReferrer will be unavailable: " + e.getMessage());
                e.printStackTrace(System.err);
              }
              break;
            case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
              System.out.println("[pgpl] Install Referrer API not supported by the app");
              break;
            case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
              System.out.println("[pgpl] Install Referrer API failed to initiate connection");
              break;
          }
          // The connection is ended on every answer, whether or not a referrer was read.
          referrerClient.endConnection();
        }

        // A dropped connection is only logged and is not retried.
        @Override
        public void onInstallReferrerServiceDisconnected() {
          System.out.println("[pgpl] Install Referrer API disconnected");
        }
      });
    }


  }


  /**
   * Native entry point that receives the push payload string.
   */
  public native void OnPushReceived(final String pData);

  /**
   * Forwards the "u" field only when the payload sets "onStart" to true. That field is then
   * remembered for GetLastCustomPushData.
   */
  public void OnPushReceived(final JSONObject pData) {

    String lData = pData.optString("u");
    boolean onStart = pData.optBoolean("onStart");
	
    if ( lData != null && onStart ) {

      // Any Throwable from the native call, including a link error, is swallowed so the payload is
      // still remembered.
      try { OnPushReceived(lData); } catch ( Throwable lError ) {

      }

      mLastCustomPushData = lData;
    }
  }
  
}
