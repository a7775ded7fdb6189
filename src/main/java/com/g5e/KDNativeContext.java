/*
 * Connects a native engine to an Android Context. start() pushes app metadata, launch intent
 * extras, install and storage paths and device attributes into the native environment through
 * kdSetenvNative, then calls kdInitNative; stop() calls kdShutdownNative. Native code calls back
 * into the package-private methods to query display, language and country values, open URLs, show
 * dialogs, create platform objects and request permissions. Activity lifecycle events fan out to
 * the public listener sets, and onConfigurationChanged caches the display cutout that
 * kdQueryAttrib_SAFEAREA reads. Two static executors run native callbacks on worker threads,
 * optionally after a delay.
 */
package com.g5e;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.xmlpull.v1.XmlPullParser;

import static android.Manifest.permission.ACCESS_NETWORK_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Build.MANUFACTURER;
import static android.os.Build.MODEL;
import static android.os.Build.SUPPORTED_ABIS;
import static android.os.Build.VERSION.SDK_INT;
import static android.widget.Toast.LENGTH_SHORT;
import static java.util.concurrent.TimeUnit.NANOSECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

public class KDNativeContext {
    /**
     * Listeners run in HashSet iteration order, so their order is not defined. The sets are plain
     * HashSets, and promisePermissions changes onPermissionsResultListeners only from tasks posted
     * with dispatchMainAsync.
     */
    public final Set<OnNewIntentListener> onNewIntentListeners = new HashSet<>();
    public final Set<OnResultListener> onResultListeners = new HashSet<>();
    public final Set<ActivityCompat.OnRequestPermissionsResultCallback> onPermissionsResultListeners = new HashSet<>();
    public Runnable onMainLayoutAdded;
    public Runnable onMainLayoutRemoved;

    /**
     * Type codes that dispatchSourceCreate accepts; any other value yields null.
     */
    static final int KD_DISPATCH_SOURCE_TYPE_DISPLAYLINK = 0;
    static final int KD_DISPATCH_SOURCE_TYPE_MEMORYPRESSURE = 1;
    static final int KD_DISPATCH_SOURCE_TYPE_NETWORKSTATUS = 2;
    private final Context m_Context;
    /**
     * Only onConfigurationChanged assigns this, and only on API 28 and later. While it is null,
     * the calls on it in kdQueryAttrib_SAFEAREA throw and the aspect-ratio fallback is used.
     */
    private DisplayCutout m_DisplayCutout;

    public KDNativeContext(final Context context) {
        m_Context = context;
    }

    /**
     * The delay is in nanoseconds. When it expires, the single scheduler thread only passes the
     * callback to dispatchGlobalAsync, so it is free again for the next timed task.
     */
    static void dispatchGlobalAfter(final int priority, final long delay, final long context, final long function) {
        dispatchDelayer.schedule(() -> dispatchGlobalAsync(priority, context, function), delay, NANOSECONDS);
    }

    /**
     * The native context and function pointers travel as longs, with the priority, inside a
     * KDNativeCallback. Because the pool queue is a SynchronousQueue, an idle thread or a newly
     * created one takes the task at once. If the pool rejects it, CallerRunsPolicy runs it on the
     * calling thread.
     */
    static void dispatchGlobalAsync(final int priority, final long context, final long function) {
        dispatchExecutor.execute(KDNativeCallback.obtain(context, function, priority));
    }

    /**
     * Implemented in native code. promisePermissions uses it for every change to
     * onPermissionsResultListeners and for the permission request itself.
     */
    public static native void dispatchMainAsync(final Runnable callback);

    public static native void dispatchMainPump();

    @SuppressLint("DiscouragedApi")
    private void init() throws PackageManager.NameNotFoundException {
        final Bundle applicationMetaData = m_Context.getPackageManager()
            .getApplicationInfo(m_Context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        if (null != applicationMetaData)
            kdSetenvBundle(applicationMetaData);
        Intent intent = null;
        // Only an Activity has a launch intent. With any other Context, the activity metadata and
        // extras are skipped.
        if (m_Context instanceof Activity)
            intent = ((Activity)m_Context).getIntent();
        if (null != intent) {
            final ActivityInfo info = m_Context.getPackageManager()
                .getActivityInfo(intent.getComponent(), PackageManager.GET_META_DATA);
            final Bundle activityMetaData = info.metaData;
            if (null != activityMetaData)
                kdSetenvBundle(activityMetaData);
            final Bundle intentExtras = intent.getExtras();
            if (null != intentExtras) {
                kdSetenvBundle(intentExtras);
                // An OBB path passed in the extras must be readable right now. If it is not, an
                // Error is thrown; start() catches only Exception, so startup stops before
                // kdInitNative runs.
                if (intentExtras.containsKey("KD_OBB_PATH")) {
                    final String path = intentExtras.get("KD_OBB_PATH").toString();
                    if (!new File(path).canRead())
                        throw new Error("can't read " + path);
                }
                if (intentExtras.containsKey("KD_OBB_PATCH_PATH")) {
                    final String path = intentExtras.get("KD_OBB_PATCH_PATH").toString();
                    if (!new File(path).canRead())
                        throw new Error("can't read " + path);
                }
            }
        }
        kdSetenvNative("KD_APK_PATH", m_Context.getApplicationInfo().sourceDir);
        // splitSourceDirs is null when the app has no split APKs. Otherwise the splits are
        // numbered from 0, as KD_APK_SPLIT_PATH0, KD_APK_SPLIT_PATH1 and so on.
        final String[] splits = m_Context.getApplicationInfo().splitSourceDirs;
        if (null != splits)
            for (int i = 0; i != splits.length; ++i)
                kdSetenvNative("KD_APK_SPLIT_PATH" + i, splits[i]);
        kdSetenvNative("KD_APP_PATH", m_Context.getApplicationInfo().nativeLibraryDir);
        kdSetenvNative("KD_TMP_PATH", KDUtils.getInternalCachePath(m_Context));
        kdSetenvNative("KD_DATA_PATH", KDUtils.getInternalDataPath(m_Context));
        kdSetenvNative("KD_LOCALDATA_PATH", KDUtils.getExternalDataPath(m_Context));
        kdSetenvNative("KD_CACHE_PATH", KDUtils.getExternalCachePath(m_Context));
        kdSetenvNative("KD_APP_ID", m_Context.getPackageName());
        kdSetenvNative("KD_UDID", KDUtils.getUDID(m_Context));
        // The first entry of SUPPORTED_ABIS is the device's preferred ABI. The attribute has the
        // form "Android (maker; model; board; abi) v" followed by the release string.
        final String globalAbi = SUPPORTED_ABIS[0];
        kdSetenvNative("KD_ATTRIB_PLATFORM", "Android (" + MANUFACTURER + "; " + MODEL + "; " + Build.BOARD + "; " + globalAbi + ") v" + Build.VERSION.RELEASE);
        try {
            // The secure settings table is tried first and the system table second. Any Throwable
            // here is printed and only COMPUTERNAME is left unset, because every other value has
            // already been pushed.
            String bluetoothName = Settings.Secure.getString(m_Context.getContentResolver(), "bluetooth_name");
            if (null == bluetoothName)
                bluetoothName = Settings.System.getString(m_Context.getContentResolver(), "bluetooth_name");
            if (null != bluetoothName)
                kdSetenvNative("COMPUTERNAME", bluetoothName);
        }
        catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    private native void kdDisplayChanged();

    /**
     * Class.forName uses this class's loader, which lets native code find app classes by their
     * fully qualified name.
     */
    static Class<?> kdGetClass(final String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    private native void kdInitNative();

    /**
     * Any two-character string passes, with no check on letters or case. That is why
     * getUserCountry lower-cases what it returns.
     */
    private boolean kdIsValidCountryCode(final String countryCode) {
        return null != countryCode && countryCode.length() == 2;
    }

    /**
     * Returns a descriptor, or -1 when the asset is missing, and writes the start offset and
     * length into r[0] and r[1], which openAssetFd passes to AssetFileDescriptor.
     */
    private native int kdOpenAssetFd(final String name, final long[] r);

    private native void kdOpenURL_done(final long contextID, final int error);

    /**
     * Reports 0 once the start call returns and 1 if building the intent or starting the activity
     * throws. A null intent is skipped by the start method without error, so it still reports 0.
     */
    private void kdOpenURL_generic(final long contextID, final String url) {
        try {
            safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(m_Context, KDUtils.intentForURL(m_Context, url));
            kdOpenURL_done(contextID, 0);
        }
        catch (final Throwable t) {
            t.printStackTrace();
            kdOpenURL_done(contextID, 1);
        }
    }

    private void kdOpenURL_market(final long contextID, final String url, final String storeName) throws IOException {
        if (url.startsWith("http://play.google.com/store/apps/details?") || url.startsWith("http://www.amazon.com/gp/mas/dl/android?")
             || url.startsWith("https://play.google.com/store/apps/details?") || url.startsWith("https://www.amazon.com/gp/mas/dl/android?")) {
            kdOpenURL_generic(contextID, url);
            return;
        }
        // openConnection sends nothing; the request goes out on the background task through
        // getResponseCode, so this method returns before the probe finishes.
        final HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        // Showing the toast needs an Activity context, because getActivity() is dereferenced here.
        // On API 25 no toast is shown.
        if (SDK_INT != Build.VERSION_CODES.N_MR1)
            getActivity().runOnUiThread(() -> Toast.makeText(m_Context, String.format(KDUtils.getLocalized("contacting_%s"), storeName), LENGTH_SHORT).show());
        AsyncTask.execute(() -> {
            // Starts as the probed URL. If the probe throws, this URL is opened as it is.
            String targetUrl = connection.getURL().toString();
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_MOVED_PERM && connection.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP)
                    kdOpenURL_generic(contextID, targetUrl);
                else {
                    // targetUrl is updated before the recursive call, so a failure there falls back to
                    // opening the redirect target. Each hop runs in a new AsyncTask.
                    targetUrl = connection.getHeaderField("Location");
                    kdOpenURL_market(contextID, targetUrl, storeName);
                }
            }
            catch (final Throwable t) {
                kdOpenURL_generic(contextID, targetUrl);
            }
            // Runs after either branch. A recursive hop opens and disconnects its own connection.
            connection.disconnect();
        });
    }

    private native int kdSetenvNative(final String name, final String value);

    /**
     * button carries the code computed in kdShowMessage: 0, 1 or 2 for the three buttons, or -1
     * for a dismissal without a tap.
     */
    private native void kdShowMessageNative(final long callback, final int button);

    private native void kdShutdownNative();

    /**
     * Logs the call, then starts the activity. A null intent is ignored without an exception.
     */
    public static void safedk_Context_startActivity_97cb3195734cf5c9cc3418feeafa6dd6(final Context context, final Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;

        context.startActivity(intent);
    }

    /**
     * Acquires a partial wake lock with no timeout and returns it as an opaque handle. The caller
     * owns it and must pass it to endOperation. WakeLocks count references by default, so each
     * beginOperation needs its own release.
     */
    Object beginOperation(final String name) {
        PowerManager.WakeLock wakeLock = ((PowerManager)m_Context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
        wakeLock.acquire();
        return wakeLock;
    }

    boolean checkPermission(final String name) {
        return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(m_Context, name);
    }

    /**
     * The network source also needs ACCESS_NETWORK_STATE. Without that permission the case falls
     * out of the switch and returns null, as an unknown type does.
     */
    KDNativeDispatchSource dispatchSourceCreate(final int type) {
        switch (type) {
            case KD_DISPATCH_SOURCE_TYPE_DISPLAYLINK: return new KDDispatchSourceDisplayLink(m_Context);
            case KD_DISPATCH_SOURCE_TYPE_MEMORYPRESSURE: return new KDDispatchSourceMemoryPressure(m_Context);
            case KD_DISPATCH_SOURCE_TYPE_NETWORKSTATUS:
                if (checkPermission(ACCESS_NETWORK_STATE))
                    return new KDDispatchSourceNetworkStatus(m_Context);
        }
        return null;
    }

    void endOperation(final Object wakeLock) {
        ((PowerManager.WakeLock)wakeLock).release();
    }

    /**
     * The result follows the user's preference order, not the manifest's. Each user tag that any
     * declared locale matches through KDUtils.Locale_match is added once, in the user's form. For
     * example, with user tags fr-FR and de-DE where only de-DE matches, the result is [de-DE].
     * When nothing matches, or no locales are declared, [en-US] is returned, so the array is never
     * empty.
     */
    String[] enumLanguages() throws Exception {
        String[] userLanguages = enumUserLanguages();
        String[] manifestLanguages = enumManifestLanguages();
        final List<String> results = new LinkedList<>();
        for (int ui = 0; ui != userLanguages.length; ++ui) {
            final Locale ul = Locale.forLanguageTag(userLanguages[ui]);
            for (int mi = 0; mi != manifestLanguages.length; ++mi) {
                final Locale ml = Locale.forLanguageTag(manifestLanguages[mi]);
                if (KDUtils.Locale_match(ml, ul)) {
                    final String languageTag = ul.toLanguageTag();
                    if (!results.contains(languageTag))
                        results.add(languageTag);
                }
            }
        }
        if (results.isEmpty())
            results.add("en-US");
        return results.toArray(new String[0]);
    }

    /**
     * Uses res/xml/locale_config when it exists. The comma-separated KD_LOCALE_LIST metadata is
     * read only when that resource is absent, and with neither source an empty array comes back.
     * Each <locale> start tag adds its android:name attribute, in document order.
     */
    String[] enumManifestLanguages() throws Exception {
        final String localeListMetaData = KDUtils.getMetaDataString(m_Context, "KD_LOCALE_LIST");
        if (null != localeListMetaData)
            Log.w("kdLogMessage", "KD_LOCALE_LIST is deprecated, migrate to locale_config.xml");
        final int resid = m_Context.getResources().getIdentifier("xml/locale_config", null, m_Context.getPackageName());
        if (0 == resid)
            return null == localeListMetaData ? new String[0] : localeListMetaData.split(",");
        final XmlPullParser xml = m_Context.getResources().getXml(resid);
        final List<String> results = new LinkedList<>();
        for (; ; ) {
            final int eventType = xml.next();
            if (eventType == XmlPullParser.END_DOCUMENT)
                break;
            if (eventType == XmlPullParser.START_TAG) {
                if (xml.getName().equals("locale"))
                    results.add(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "name"));
            }
        }
        return results.toArray(new String[0]);
    }

    /**
     * From API 24 the whole preference list arrives as comma-separated BCP 47 tags. Older systems
     * give only the single default locale.
     */
    String[] enumUserLanguages() {
        if (SDK_INT >= Build.VERSION_CODES.N)
            return LocaleList.getAdjustedDefault().toLanguageTags().split(",");
        return new String[] { Locale.getDefault().toLanguageTag() };
    }

    /**
     * Returns null for a non-Activity context. kdGetIdleTimerState, kdSetIdleTimerState and the
     * toast in kdOpenURL_market dereference the result without a check.
     */
    public Activity getActivity() {
        return m_Context instanceof Activity ? (Activity)m_Context : null;
    }

    public Context getContext() {
        return m_Context;
    }

    String getPrimaryLanguageOverride() {
        return KDNativeApplication.getLanguageOverride(m_Context);
    }

    /**
     * Tries the SIM country, then the network country unless the phone is CDMA, then the
     * configuration locale. It returns the first two-character code in lower case, so "US" becomes
     * "us". Any exception, such as a missing telephony service, skips the remaining steps and
     * returns null, just as when all three sources fail.
     */
    @SuppressLint("MissingPermission")
    public String getUserCountry() {
        String country;
        try {
            //try getting country from SIM
            final TelephonyManager tm = (TelephonyManager)m_Context.getSystemService(Context.TELEPHONY_SERVICE);
            country = tm.getSimCountryIso();
            if (kdIsValidCountryCode(country))
                return country.toLowerCase(Locale.US);
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                //for CDMA devices the 'network' is calling network, not user location
                country = tm.getNetworkCountryIso();
                if (kdIsValidCountryCode(country))
                    return country.toLowerCase(Locale.US);
            }
            //try getting country from user preferences
            country = m_Context.getResources().getConfiguration().locale.getCountry();
            if (kdIsValidCountryCode(country))
                return country.toLowerCase(Locale.US);
        }
        catch (final Throwable t) {
        }
        return null;
    }

    KDNativeDownload kdCreateDownload(final String url, final String path, final boolean reset) {
        return KDNativeDownload.create(this, url, path, reset);
    }

    KDNativeNotification kdCreateNotification(final long token) {
        return new KDNativeNotification(m_Context, token);
    }

    /**
     * The store backend is picked by substring of the package name, checked in this order, and the
     * first match wins. For example, com.x.game.samsung selects the samsung class. Any id without
     * a listed marker gets the google backend.
     */
    KDNativeStore kdCreateStore(final long contextID, final String storeName) throws Exception {
        final String appID = m_Context.getPackageName();
        if (appID.contains(".amzn"))
            return new KDNativeStore(this, contextID, com.g5e.amazon.KDStore.class);
        if (appID.contains(".onestore"))
            return new KDNativeStore(this, contextID, com.g5e.onestore.KDStore.class);
        if (appID.contains(".samsung"))
            return new KDNativeStore(this, contextID, com.g5e.samsung.KDStore.class);
        if (appID.contains(".huawei"))
            return new KDNativeStore(this, contextID, com.g5e.huawei.KDStore.class);
        if (appID.contains(".rustore"))
            return new KDNativeStore(this, contextID, com.g5e.rustore.KDStore.class);
        return new KDNativeStore(this, contextID, com.g5e.google.KDStore.class);
    }

    KDNativeVideoWindow kdCreateVideoWindow(final long contextID) {
        return new KDNativeVideoWindow(this, contextID);
    }

    KDNativeWebWindow kdCreateWebWindow(final long contextID) {
        return new KDNativeWebWindow(m_Context, contextID);
    }

    KDNativeWindow kdCreateWindow(final long contextID) {
        return new KDNativeWindow(m_Context, contextID);
    }

    boolean kdGetIdleTimerState() {
        // True when FLAG_KEEP_SCREEN_ON is not set.
        return (getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) == 0;
    }

    boolean kdGetVibrateAvailability() {
        return ((Vibrator)m_Context.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator();
    }

    /**
     * Only http or https URLs that contain one of the two store hosts take the redirect-probing
     * path. An exception thrown before that path returns, such as a malformed URL, is swallowed,
     * and the URL is opened directly instead.
     */
    void kdOpenURL(final long contextID, final String url, final String callingPackage) {
        try {
            if (url.startsWith("http")) {
                if (url.contains("play.google.com")) {
                    kdOpenURL_market(contextID, url, "Play Store");
                    return;
                }
                else if (url.contains("amazon.com")) {
                    kdOpenURL_market(contextID, url, "Amazon Appstore");
                    return;
                }
            }
        }
        catch (final Exception ignore) {
        }
        kdOpenURL_generic(contextID, url);
    }

    int kdQueryAttrib_DPI() {
        final DisplayMetrics metrics = KDUtils.getDisplayMetrics(m_Context);
        // The cast applies to the sum before integer division, so xdpi 401.9 and ydpi 402.0 give
        // 803 / 2 = 401.
        return (int)(metrics.xdpi + metrics.ydpi) / 2;
    }

    int kdQueryAttrib_HEIGHT() {
        return KDUtils.getDisplayMetrics(m_Context).heightPixels;
    }

    /**
     * Returns {left, top, width, height} in pixels. With a cutout, a 1080x2400 screen with a top
     * safe inset of 80 gives {0, 80, 1080, 2320}.
     */
    int[] kdQueryAttrib_SAFEAREA() {
        final DisplayMetrics metrics = KDUtils.getDisplayMetrics(m_Context);
        final int[] safearea = new int[] { 0, 0, metrics.widthPixels, metrics.heightPixels };
        try {
            safearea[0] += m_DisplayCutout.getSafeInsetLeft();
            safearea[1] += m_DisplayCutout.getSafeInsetTop();
            safearea[2] -= m_DisplayCutout.getSafeInsetLeft() + m_DisplayCutout.getSafeInsetRight();
            safearea[3] -= m_DisplayCutout.getSafeInsetTop() + m_DisplayCutout.getSafeInsetBottom();
        }
        catch (final Throwable t) {
            //no cutout info: for displays longer than 16:9 inset the long axis by a quarter of the excess
            final int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
            final int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
            // For example, a 1080x2400 portrait screen gives longSide 2400 and 1080*16/9 = 1920, so
            // the excess is 480 and the inset is 120. The result is {0, 120, 1080, 2160}. A screen
            // of 16:9 or wider gets no inset.
            int inset = Math.max(0, (longSide - ((shortSide * 16) / 9))) / 4;
            // Landscape screens are inset on the x axis. Portrait and square screens are inset on
            // the y axis.
            if (metrics.widthPixels > metrics.heightPixels) {
                safearea[0] += inset;
                safearea[2] -= 2 * inset;
            }
            else {
                safearea[1] += inset;
                safearea[3] -= 2 * inset;
            }
        }
        return safearea;
    }

    int kdQueryAttrib_WIDTH() {
        return KDUtils.getDisplayMetrics(m_Context).widthPixels;
    }

    KDNativeDownload kdQueryDownload(final String id) {
        return KDNativeDownload.query(this, id);
    }

    String kdQueryNotificationLaunchTag() {
        return KDNativeNotification.queryLaunch(m_Context);
    }

    Object[] kdQueryScheduledNotifications() {
        return KDNativeNotification.queryScheduledNotifications(m_Context);
    }

    String kdQueryWebWindowVersion() throws Exception {
        // requireNonNull turns a missing WebView package into a NullPointerException for the
        // caller.
        return Objects.requireNonNull(KDNativeWebWindow.Query.getCurrentWebViewPackage(m_Context)).versionName;
    }

    void kdSetIdleTimerState(final boolean isIdleTimerDisabled) {
        // Passing true clears FLAG_KEEP_SCREEN_ON and passing false sets it, so a later
        // kdGetIdleTimerState returns the value passed here.
        if (isIdleTimerDisabled)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Each non-null value is pushed as its toString(), so metadata ints and booleans arrive as
     * text such as "42" or "true". Keys with null values are skipped.
     */
    void kdSetenvBundle(final Bundle bundle) {
        for (final String key : bundle.keySet()) {
            final Object value = bundle.get(key);
            if (null != value) {
                final String text = value.toString();
                if (null != text)
                    kdSetenvNative(key, text);
            }
        }
    }

    /**
     * Reports exactly one answer for each dialog. A tap sends -(which + 1); with BUTTON_POSITIVE,
     * BUTTON_NEGATIVE and BUTTON_NEUTRAL equal to -1, -2 and -3, the first, second and third
     * option report 0, 1 and 2. A dismissal without a tap reports -1.
     */
    void kdShowMessage(final String title, final String message, final String[] options, final long callback) {
        // A one-element array lets both lambdas share the flag. The button listener sets it before
        // calling dismiss(), so the dismiss listener that fires next sees it and reports nothing
        // more.
        final boolean[] answered = new boolean[1];
        final DialogInterface.OnClickListener buttonListener = (dialog1, which) -> {
            if (answered[0])
                return;
            kdShowMessageNative(callback, -(which + 1));
            answered[0] = true;
            dialog1.dismiss();
        };
        @SuppressWarnings("CodeBlock2Expr")
        final AlertDialog dialog = new AlertDialog.Builder(m_Context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setOnDismissListener(dialog1 -> {
            if (answered[0])
                return;
            kdShowMessageNative(callback, -1);
            answered[0] = true;
        });
        // Options after the third are ignored. With null or no options, the dialog can only be
        // dismissed, which reports -1.
        if (null != options) {
            if (options.length > 0)
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, options[0], buttonListener);
            if (options.length > 1)
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, options[1], buttonListener);
            if (options.length > 2)
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, options[2], buttonListener);
        }
        dialog.show();
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        for (final OnResultListener l : onResultListeners)
            l.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("ObsoleteSdkInt")
    public void onConfigurationChanged(final Configuration newConfig) {
        final Activity activity = getActivity();
        if (null == activity)
            return;
        final DisplayCutout previousDisplayCutout = m_DisplayCutout;
        if (null != previousDisplayCutout && null != newConfig)
            return;
        if (SDK_INT >= Build.VERSION_CODES.P) {
            final WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (null != insets)
                m_DisplayCutout = insets.getDisplayCutout();
        }
        final DisplayCutout nowDisplayCutout = m_DisplayCutout;
        //check for metrics change too
        final DisplayMetrics oldmetrics = KDUtils.getDisplayMetrics(m_Context);
        KDUtils.invalidateDisplayMetrics(m_Context);
        final DisplayMetrics nowmetrics = KDUtils.getDisplayMetrics(m_Context);
        // A cutout counts as changed when the reference differs and the new one is null or not
        // equal to the old. A new cutout object equal to the old one triggers nothing.
        if (oldmetrics.widthPixels != nowmetrics.widthPixels || oldmetrics.heightPixels != nowmetrics.heightPixels
            || (nowDisplayCutout != previousDisplayCutout && (null == nowDisplayCutout || !nowDisplayCutout.equals(previousDisplayCutout))))
            kdDisplayChanged();
    }

    public void onNewIntent(final Activity activity, final Intent intent) {
        for (final OnNewIntentListener l : onNewIntentListeners)
            l.onNewIntent(activity, intent);
    }

    /**
     * Called by the host activity. This loop is why promisePermissions does not remove its
     * listener inline: removing from the HashSet during iteration would throw
     * ConcurrentModificationException.
     */
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        for (final ActivityCompat.OnRequestPermissionsResultCallback l : onPermissionsResultListeners)
            l.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    AssetFileDescriptor openAssetFd(final String path) throws IOException {
        final long[] r = new long[2];
        final int fd = kdOpenAssetFd(path, r);
        if (-1 == fd)
            throw new FileNotFoundException("Asset file: " + path);
        // adoptFd takes ownership of the native descriptor, so it is closed together with the
        // returned AssetFileDescriptor.
        return new AssetFileDescriptor(ParcelFileDescriptor.adoptFd(fd), r[0], r[1]);
    }

    int openContentFd(final String path, final String mode) throws FileNotFoundException {
        // detachFd gives the raw descriptor to the caller, who becomes responsible for closing it.
        return m_Context.getContentResolver().openFileDescriptor(Uri.parse(path), mode).detachFd();
    }

    /**
     * Returns null without an Activity. Registering the listener and sending the request are
     * posted together through dispatchMainAsync, so the listener is in the set before any answer
     * can arrive. The returned future can be waited on from a worker thread.
     */
    public Future<Integer> promisePermissions(final String[] names) {
        final Activity activity = getActivity();
        if (null == activity)
            return null;
        final FuturePermission promise = new FuturePermission() {
            @Override
            public void onRequestPermissionsResult(int receivedRequestCode, String[] permissions, int[] grantResults) {
                super.onRequestPermissionsResult(receivedRequestCode, permissions, grantResults);
                //once answered, drop the listener on the main thread
                if (isDone())
                    dispatchMainAsync(() -> onPermissionsResultListeners.remove(this));
            }
        };
        dispatchMainAsync(() -> {
            onPermissionsResultListeners.add(promise);
            ActivityCompat.requestPermissions(activity, names, promise.requestCode);
        });
        return promise;
    }

    boolean requestPermission(final String name) throws InterruptedException, ExecutionException {
        final String[] permissions = new String[] { name };
        final Future<Integer> promise = promisePermissions(permissions);
        if (null == promise)
            return false;
        // The Looper check comes first, so get() is never called on the main thread, where
        // blocking would hold up delivery of the answer. There the request is still sent, but
        // false is returned at once.
        return (Looper.myLooper() != Looper.getMainLooper()) && (PackageManager.PERMISSION_GRANTED == promise.get());
    }

    void setPrimaryLanguageOverride(final String name) {
        KDNativeApplication.setLanguageOverride(m_Context, name);
    }

    /**
     * Checked exceptions from init, such as a missing package entry, become an Error. kdInitNative
     * runs only after every environment value has been pushed.
     */
    public void start() {
        try {
            init();
        }
        catch (final Exception e) {
            throw new Error(e);
        }
        kdInitNative();
    }

    public void stop() {
        kdShutdownNative();
    }

    public interface OnNewIntentListener {
        void onNewIntent(final Activity activity, final Intent intent);
    }

    public interface OnResultListener {
        void onActivityResult(final int requestCode, final int resultCode, final Intent data);
    }

    /**
     * A one-shot future for a single permission request. It completes when a callback arrives with
     * its own request code, holding PERMISSION_GRANTED if KDUtils.verifyPermissions accepts the
     * grant results and PERMISSION_DENIED otherwise.
     */
    static class FuturePermission implements Future<Integer>, ActivityCompat.OnRequestPermissionsResultCallback {
        /**
         * A counter shared by all instances and incremented in the instance initializer, so
         * successive instances get 49375, 49376 and so on.
         */
        private static int lastRequestCode = 49374; //Arbitrary
        /**
         * Null means unanswered. volatile lets isDone() see the callback's write without holding
         * the lock.
         */
        private volatile Integer mResult;
        final int requestCode;

        {
            requestCode = ++lastRequestCode;
        }

        /**
         * Cancellation is not supported: this returns isCancelled(), which is false, and the
         * request stays pending.
         */
        public boolean cancel(final boolean mayInterruptIfRunning) {
            return isCancelled();
        }

        public Integer get() throws InterruptedException, ExecutionException {
            // isDone() is checked under the lock that the answer is set under, so a notifyAll()
            // cannot fall between the check and wait(). The loop repeats because wait() can wake
            // spuriously.
            synchronized (this) {
                while (!isDone())
                    wait();
            }
            return mResult;
        }

        /**
         * Waits once for the whole timeout and throws TimeoutException if no answer has come by
         * then. With a timeout of 0, wait(0) has no limit and the call behaves like get().
         */
        public Integer get(final long timeout, final TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            synchronized (this) {
                while (!isDone()) {
                    wait(unit.toMillis(timeout));
                    if (timeout > 0 && !isDone())
                        throw new TimeoutException();
                }
            }
            return mResult;
        }

        public boolean isCancelled() {
            return false;
        }

        public boolean isDone() {
            return null != mResult;
        }

        public void onRequestPermissionsResult(final int receivedRequestCode, final String[] permissions, final int[] grantResults) {
            // All pending futures share the listener set, so answers meant for other request codes
            // are ignored here.
            if (receivedRequestCode != requestCode)
                return;
            synchronized (this) {
                mResult = KDUtils.verifyPermissions(grantResults) ? PERMISSION_GRANTED : PERMISSION_DENIED;
                notifyAll();
            }
        }
    }

    //single daemon thread that delays callbacks before handing them to dispatchExecutor
    static final ScheduledExecutorService dispatchDelayer = new ScheduledThreadPoolExecutor(1, r -> {
        // The thread is a daemon, so a pending delayed callback does not keep the process alive.
        // One thread is enough because each timed task only hands work to dispatchExecutor.
        Thread thread = new Thread(r, "KDDispatchScheduler");
        thread.setDaemon(true);
        return thread;
    });

    //worker pool for async dispatch; idle threads beyond the core 8 expire after 60 seconds
    static final ExecutorService dispatchExecutor = new ThreadPoolExecutor(
        8, Integer.MAX_VALUE, 60L, SECONDS, new SynchronousQueue<>(),
        r -> new Thread(r, "KDDispatchQueue"), new ThreadPoolExecutor.CallerRunsPolicy()
    );
}
