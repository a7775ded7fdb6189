/*
 * Drives KDNativeContext through a real MainActivity under Robolectric, calling it the way the
 * engine does and reading the engine's answers from the KDEngine log tag. The context is read by
 * reflection from the activity's private m_NativeContext field. Work finished on background
 * threads reaches the engine later, so await() steps the main looper until the expected line
 * appears. Display tests set the shadow display size and call onConfigurationChanged, and
 * forgetDisplay clears the cached display metrics after every test. The last tests pin rules in
 * KDUtils for locale matching and for turning URLs into intents.
 */
package com.g5e;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.content.res.AssetFileDescriptor;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.os.*;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;

import com.g5e.homicidesquadpg.android.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Jobs 3-8, 14 and 15, run as the engine calls KDNativeContext, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class KDNativeContextTest {
	/** An asset for kdOpenAssetFd, reached from the KD_ASSETS folder (src/main/assets). */
	static final String ASSET = "../../test/resources/com/g5e/asset.bin";

	static ActivityController<MainActivity> controller() {
		// setup() creates, starts and resumes the activity, so its native context already exists
		// when a test reads it.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/** The engine reads the activity's KDNativeContext from its field. */
	static KDNativeContext context(Activity activity) throws Exception {
		// The field is declared on KDNativeActivity, not MainActivity, so it is looked up there.
		// setAccessible allows a private field to be read.
		Field field = KDNativeActivity.class.getDeclaredField("m_NativeContext");
		field.setAccessible(true);
		return (KDNativeContext)field.get(activity);
	}

	static List<String> engine() {
		// Unlike the ads test, the log is never cleared here, so lines pile up for the whole test
		// and assertions use contains or prefix filters.
		return ShadowLog.getLogsForTag("KDEngine").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	static List<String> engine(String prefix) {
		// Keeps only the lines starting with prefix, in the order they were logged.
		return engine().stream().filter(line -> line.startsWith(prefix)).collect(Collectors.toList());
	}

	/** Runs the main looper until the engine has logged line (background work reaches it later). */
	static void await(String line) throws InterruptedException {
		// Up to 500 rounds of idling plus 10 ms of sleep, about five seconds in total.
		for (int i = 0; i < 500 && !engine().contains(line); ++i) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The awaited line doubles as the failure message, so a timeout names what was missing.
		assertTrue(line, engine().contains(line));
	}

	@After
	public void forgetDisplay() {
		// Cached display metrics would otherwise carry one test's display size into the next.
		KDUtils.invalidateDisplayMetrics(null);
	}

	private static int[] safeArea(KDNativeContext c, Activity a, int width, int height) {
		ShadowDisplay display = shadowOf(a.getWindowManager().getDefaultDisplay());
		display.setRealWidth(width);
		display.setRealHeight(height);
		// onConfigurationChanged(null) makes the context re-read the new real size. The safe area
		// comes back as x, y, width, height.
		c.onConfigurationChanged(null);
		return c.kdQueryAttrib_SAFEAREA();
	}

	@Test
	public void displayQueriesReportChangesAndSafeArea() throws Exception {
		var a = controller().get();
		var c = context(a);
		shadowOf(a.getWindowManager().getDefaultDisplay()).setXdpi(440);
		shadowOf(a.getWindowManager().getDefaultDisplay()).setYdpi(441);
		// Portrait 1080x2400 with no cutout is inset by 120 at both ends of the long axis: y 120,
		// height 2400 - 240 = 2160.
		assertArrayEquals(new int[] { 0, 120, 1080, 2160 }, safeArea(c, a, 1080, 2400));
		// Re-reading the display tells the engine kdDisplayChanged.
		assertTrue(engine().contains("kdDisplayChanged"));
		assertEquals(1080, c.kdQueryAttrib_WIDTH());
		assertEquals(2400, c.kdQueryAttrib_HEIGHT());
		// The reported DPI follows the x dpi of 440, not the y dpi of 441.
		assertEquals(440, c.kdQueryAttrib_DPI());
		assertFalse(KDUtils.isTabletDisplay(a));
		// The night qualifier makes isDarkMode true for the application context.
		RuntimeEnvironment.setQualifiers("+night");
		assertTrue(KDUtils.isDarkMode(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void safeAreaTakesTheCutoutElseInsetsTheLongAxisPast16by9() throws Exception {
		var a = controller().get();
		var c = context(a);
		// Landscape moves the same inset onto x, while 1920x1080, exactly 16:9, gets none.
		assertArrayEquals(new int[] { 120, 0, 2160, 1080 }, safeArea(c, a, 2400, 1080));
		assertArrayEquals(new int[] { 0, 0, 1920, 1080 }, safeArea(c, a, 1920, 1080));
		Field cutout = KDNativeContext.class.getDeclaredField("m_DisplayCutout");
		cutout.setAccessible(true);
		// Once a cutout is present it decides the area: x 10, y 100, width 1920 - 10 - 20 = 1890,
		// height 1080 - 100 - 50 = 930.
		cutout.set(c, new DisplayCutout(Insets.of(10, 100, 20, 50), null, null, null, null));
		assertArrayEquals(new int[] { 10, 100, 1890, 930 }, c.kdQueryAttrib_SAFEAREA());
	}

	@Test
	public void openUrlFollowsStoreRedirectsAndReportsTheResult() throws Exception {
		var a = controller().get();
		var c = context(a);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path answers with a 302 redirect to a store address and no body.
		server.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Location", "https://play.google.com/store/apps/details?id=kd");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.start();
		try {
			// kdOpenURL follows the redirect off the main thread and reports kdOpenURL_done with
			// id 4 and result 0.
			c.kdOpenURL(4, "http://127.0.0.1:" + server.getAddress().getPort() + "/play.google.com/kd", null);
			await("kdOpenURL_done 4 0");
		}
		finally {
			// Stopping in finally frees the port even if await fails.
			server.stop(0);
		}
		// The activity started is a view of the final redirect target, not the local address.
		assertEquals("https://play.google.com/store/apps/details?id=kd", shadowOf(a).getNextStartedActivity().getDataString());
		// A mailto becomes ACTION_SEND, and its done line is present without the looper being run.
		c.kdOpenURL(5, "mailto:a@b.c?subject=Hi&body=Text", null);
		assertEquals(Intent.ACTION_SEND, shadowOf(a).getNextStartedActivity().getAction());
		assertTrue(engine().contains("kdOpenURL_done 5 0"));
	}

	@Test
	public void messageBoxReportsTheChosenButtonOnceOrMinusOne() throws Exception {
		var c = context(controller().get());
		// Clicking the negative button of three reports button 1 for id 42.
		c.kdShowMessage("T", "M", new String[] { "A", "B", "C" }, 42);
		((AlertDialog)ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With null buttons, dismissing the dialog reports -1 for id 43. Each id appears exactly
		// once.
		c.kdShowMessage("T", "M", null, 43);
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("kdShowMessageNative 42 1", "kdShowMessageNative 43 -1"), engine("kdShowMessageNative"));
	}

	@Test
	public void permissionsAreCheckedRequestedAndAwaited() throws Exception {
		var a = controller().get();
		var c = context(a);
		shadowOf(a.getApplication()).grantPermissions(CAMERA);
		assertTrue(c.checkPermission(CAMERA));
		assertFalse(c.checkPermission(RECORD_AUDIO));
		// requestPermission blocks until answered, so it runs on another thread while this thread
		// idles the main looper until the request shows up.
		var request = new FutureTask<>(() -> c.requestPermission(RECORD_AUDIO));
		new Thread(request).start();
		for (int i = 0; i < 500 && shadowOf(a).getLastRequestedPermission() == null; ++i) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		var asked = shadowOf(a).getLastRequestedPermission();
		assertArrayEquals(new String[] { RECORD_AUDIO }, asked.requestedPermissions);
		// Answering with the request's own code releases the waiting call, which returns true.
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { PERMISSION_GRANTED });
		assertTrue(request.get(5, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		// After the answer and a looper run, the listener has removed itself.
		assertTrue(c.onPermissionsResultListeners.isEmpty());
	}

	@Test
	public void futurePermissionTakesOnlyItsOwnAnswerAndTimesOut() throws Exception {
		var promise = new KDNativeContext.FuturePermission();
		// With no answer, a 10 ms get times out.
		assertThrows(TimeoutException.class, () -> promise.get(10, TimeUnit.MILLISECONDS));
		// An answer carrying another request code is ignored, so the promise stays open.
		promise.onRequestPermissionsResult(promise.requestCode + 1, new String[] { CAMERA }, new int[] { PERMISSION_GRANTED });
		assertFalse(promise.isDone());
		promise.onRequestPermissionsResult(promise.requestCode, new String[] { CAMERA, RECORD_AUDIO }, new int[] { PERMISSION_GRANTED, PERMISSION_DENIED });
		// An answer granting one permission and denying the other resolves to PERMISSION_DENIED.
		assertEquals(PERMISSION_DENIED, (int)promise.get());
		// On the main thread the request is made but not awaited.
		assertFalse(context(controller().get()).requestPermission(CAMERA));
	}

	@Test
	public void wakeLockIdleTimerVibratorAndCountry() throws Exception {
		var a = controller().get();
		var c = context(a);
		// beginOperation returns a held wake lock under the given tag, and endOperation releases
		// it.
		var lock = (PowerManager.WakeLock)c.beginOperation("kd:op");
		assertTrue(lock.isHeld());
		c.endOperation(lock);
		assertFalse(lock.isHeld());
		// The idle timer state reads back whatever was last set.
		c.kdSetIdleTimerState(false);
		assertFalse(c.kdGetIdleTimerState());
		c.kdSetIdleTimerState(true);
		assertTrue(c.kdGetIdleTimerState());
		shadowOf(a.getSystemService(Vibrator.class)).setHasVibrator(false);
		// With no vibrator, vibration is reported as unavailable.
		assertFalse(c.kdGetVibrateAvailability());
		shadowOf(a.getSystemService(TelephonyManager.class)).setSimCountryIso("DE");
		// SIM country DE is returned in lowercase as de.
		assertEquals("de", c.getUserCountry());
	}

	@Test
	public void dispatchRunsCallbacksAndSourcesPushUntilCancelled() throws Exception {
		var a = controller().get();
		var c = context(a);
		// Both callbacks reach the engine as invoke with their two arguments; the delayed one
		// still arrives within await's five seconds.
		KDNativeContext.dispatchGlobalAsync(1, 5, 6);
		KDNativeContext.dispatchGlobalAfter(1, 1_000_000, 7, 8);
		await("invoke 5 6");
		await("invoke 7 8");
		var memory = c.dispatchSourceCreate(KDNativeContext.KD_DISPATCH_SOURCE_TYPE_MEMORYPRESSURE);
		a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		a.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
		a.onLowMemory();
		memory.Cancel();
		a.onLowMemory();
		// The memory-pressure source pushes 0, 2, 0, 4 over these calls, checked in this order.
		assertEquals(List.of("0", "2", "0", "4"), pushed("MemoryPressure"));

		// Without ACCESS_NETWORK_STATE the network source is not created and null is returned.
		assertNull(c.dispatchSourceCreate(KDNativeContext.KD_DISPATCH_SOURCE_TYPE_NETWORKSTATUS));
		shadowOf(a.getApplication()).grantPermissions(ACCESS_NETWORK_STATE);
		c.dispatchSourceCreate(KDNativeContext.KD_DISPATCH_SOURCE_TYPE_NETWORKSTATUS);
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		var frames = c.dispatchSourceCreate(KDNativeContext.KD_DISPATCH_SOURCE_TYPE_DISPLAYLINK);
		// Each frame asks for the next one, so the looper is stepped rather than idled until Cancel.
		for (int i = 0; i < 20; ++i)
			shadowOf(Looper.getMainLooper()).runOneTask();
		frames.Cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// After the grant, one connectivity broadcast gives exactly one network push.
		assertEquals(1, pushed("NetworkStatus").size());
		// Display-link values count up from 1. Only the first two are checked, since how many
		// frames ran before Cancel decides the rest.
		assertEquals(List.of("1", "2"), pushed("DisplayLink").subList(0, 2));
	}

	/** The values that a dispatch source of the given kind pushed to the engine. */
	private static List<String> pushed(String kind) {
		// Keeps the last space-separated word of each pushed line, which is the value.
		return engine("nativePushData com.g5e.KDDispatchSource" + kind).stream().map(line -> line.substring(line.lastIndexOf(' ') + 1)).collect(Collectors.toList());
	}

	@Test
	public void assetAndContentDescriptorsOpen() throws Exception {
		var c = context(controller().get());
		try (AssetFileDescriptor asset = c.openAssetFd(ASSET); InputStream in = asset.createInputStream()) {
			// The asset opens with a positive length, and its stream holds exactly that many
			// bytes.
			assertEquals(asset.getLength(), in.readAllBytes().length);
			assertTrue(asset.getLength() > 0);
		}
		// A missing asset throws FileNotFoundException rather than returning null.
		assertThrows(FileNotFoundException.class, () -> c.openAssetFd("missing.bin"));
		// A found descriptor is detached, which Robolectric can't do; a missing provider throws.
		assertThrows(FileNotFoundException.class, () -> c.openContentFd("content://com.g5e.none/x", "r"));
	}

	@Test
	public void resultsNewIntentsAndPermissionAnswersReachListeners() throws Exception {
		var controller = controller();
		var a = controller.get();
		var c = context(a);
		var got = new ArrayList<>();
		c.onResultListeners.add((requestCode, resultCode, data) -> got.add(requestCode + ":" + resultCode));
		c.onNewIntentListeners.add((activity, intent) -> got.add(intent.getAction()));
		c.onPermissionsResultListeners.add((requestCode, permissions, results) -> got.add(permissions[0]));
		shadowOf(a).callOnActivityResult(3, Activity.RESULT_OK, null);
		controller.newIntent(new Intent("kd.test"));
		a.onRequestPermissionsResult(9, new String[] { CAMERA }, new int[] { PERMISSION_GRANTED });
		// Activity results, new intents and permission answers each reach their own listener, in
		// call order; 3:-1 because RESULT_OK is -1.
		assertEquals(List.of("3:-1", "kd.test", CAMERA), got);
		// newIntent also replaces the activity's current intent.
		assertEquals("kd.test", a.getIntent().getAction());
	}

	@Test
	public void localeMatchIsOneWayAndComparesScripts() {
		// Matching is one-way: a bare language matches a regional locale, but not the other way
		// round.
		assertTrue(KDUtils.Locale_match(new Locale("en"), new Locale("en", "GB")));
		assertFalse(KDUtils.Locale_match(new Locale("en", "GB"), new Locale("en")));
		// Scripts are compared: zh-Hant does not match zh-CN, while zh-Hans does.
		assertFalse(KDUtils.Locale_match(Locale.forLanguageTag("zh-Hant"), Locale.forLanguageTag("zh-CN")));
		assertTrue(KDUtils.Locale_match(Locale.forLanguageTag("zh-Hans"), Locale.forLanguageTag("zh-CN")));
	}

	@Test
	public void intentForUrlCases() {
		var app = RuntimeEnvironment.getApplication();
		// A mailto with an HTML body becomes ACTION_SEND of text/html with no data. Recipient and
		// cc go into arrays, percent escapes are decoded, and the body goes into EXTRA_HTML_TEXT.
		var send = KDUtils.intentForURL(app, "mailto:a%40b.c?cc=d@e.f&subject=Hi%20there&body=%3Chtml%3E%3Cb%3Ex%3C/b%3E");
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/html", send.getType());
		assertNull(send.getData());
		assertArrayEquals(new String[] { "a@b.c" }, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "d@e.f" }, send.getStringArrayExtra(Intent.EXTRA_CC));
		assertEquals("Hi there", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("<html><b>x</b>", send.getStringExtra(Intent.EXTRA_HTML_TEXT));
		// Without an HTML body, the URL stays a VIEW of the unchanged mailto.
		var view = KDUtils.intentForURL(app, "mailto:a@b.c?subject=Hi");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("mailto:a@b.c?subject=Hi", view.getDataString());
		// An intent query parameter chooses the action and is removed from the data wherever it
		// sits in the query.
		var dial = KDUtils.intentForURL(app, "https://x.org/p?a=1&intent=android.intent.action.DIAL");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("https://x.org/p?a=1", dial.getDataString());
		assertEquals("https://x.org/p?a=1", KDUtils.intentForURL(app, "https://x.org/p?intent=android.intent.action.DIAL&a=1").getDataString());
		// With this system feature on, the HTML mailto stays a VIEW and its body is cut to its
		// text, x y, escaped again; the subject keeps R%26D escaped.
		shadowOf(app.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
		var pc = KDUtils.intentForURL(app, "mailto:a@b.c?subject=R%26D&body=%3Chtml%3E%3Cb%3Ex%20y%3C/b%3E");
		assertEquals(Intent.ACTION_VIEW, pc.getAction());
		assertEquals("mailto:a@b.c?subject=R%26D&body=x%20y", pc.getDataString());
	}
}
