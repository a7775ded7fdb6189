/*
 * Starts MainActivity under Robolectric and checks what it sets up and what it passes on. That
 * covers the engine's create, setenv, init and resume calls, analytics and sound start-up, full
 * screen with sensor orientation, and a splash ImageView window that disappears after
 * dismissSplash. It also covers crash reports that carry Lua frames, and support mail with zero,
 * one or several attachments. Results are observed through ShadowLog tags and through the intents
 * the activity starts.
 */
package com.g5e.homicidesquadpg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Keeps only message text, in logged order.
	 */
	static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	static ActivityController<MainActivity> start() {
		// setup runs create, start and resume, so start-up and resume lines are already logged
		// when it returns.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void startsTheGameWithSplashUntilDismissed() {
		// Auto-rotate is switched on before start, and with it on the activity is expected to
		// request SCREEN_ORIENTATION_SENSOR.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		ActivityController<MainActivity> controller = start();
		MainActivity activity = controller.get();
		List<String> engine = log("KDEngine");
		assertTrue(engine.contains("onCreateNative [com.g5e.homicidesquadpg.android]"));
		assertTrue(engine.contains("kdSetenvNative KD_APP_ID=com.g5e.homicidesquadpg.android"));
		assertTrue(engine.contains("kdSetenvNative android.app.lib_name=main"));
		assertTrue(engine.contains("kdInitNative"));
		assertTrue(engine.contains("onResumeNative"));
		assertTrue(log("FirebaseAnalytics").contains("user property app_type=installed"));
		assertTrue(log("fmod").contains("FMOD.init"));
		assertTrue(activity.crashReportIsAvailable());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());

		// The splash is its own window in the window manager, not a content view, so it is looked
		// up there.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		assertTrue(windows.getViews().stream().anyMatch(view -> view instanceof ImageView));
		activity.dismissSplash();
		assertTrue(log("KDEngine").contains("nativeOnDismissSplash"));
		// The splash stays after dismissSplash until a second of looper time has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(windows.getViews().stream().anyMatch(view -> view instanceof ImageView));

		controller.pause();
		assertTrue(log("KDEngine").contains("onPauseNative"));
		// A back press leaves the activity running.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void crashReportsKeepLuaFramesLogKeysAndUser() {
		MainActivity activity = start().get();
		// The three arrays are parallel, with one function name, file name and line number per Lua
		// frame.
		activity.crashReportException("lua error", new String[] { "update" }, new String[] { "game.lua" }, new int[] { 42 });
		ShadowLog.LogItem report = ShadowLog.getLogsForTag("FirebaseCrashlytics").get(0);
		assertEquals("lua error", report.throwable.getMessage());
		// The first frame becomes a stack element with "Lua" as its class name.
		assertEquals(new StackTraceElement("Lua", "update", "game.lua", 42), report.throwable.getStackTrace()[0]);
		activity.crashReportLog("level 3");
		activity.crashReportSetKeyValue("build", "223");
		activity.crashReportSetUserID("player-1");
		assertTrue(log("FirebaseCrashlytics").containsAll(List.of("log level 3", "key build=223", "user id player-1")));
	}

	@Test
	public void sendEmailAttachesEachFile() throws Exception {
		MainActivity activity = start().get();
		// With no attachments, a plain ACTION_SEND of type message/rfc822 is started.
		activity.sendEmail("support@example.com", new byte[0][], new String[0]);
		Intent plain = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, plain.getAction());
		assertEquals("message/rfc822", plain.getType());
		assertEquals("support@example.com", plain.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// One attachment still uses ACTION_SEND, and its stream URI names a file after the given
		// name.
		activity.sendEmail("support@example.com", new byte[][] { { 1 } }, new String[] { "game.log" });
		Intent one = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, one.getAction());
		Uri uri = one.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("game.log", new File(uri.getPath()).getName());

		// Two or more attachments switch to ACTION_SEND_MULTIPLE with a combined type and a list
		// of stream URIs.
		activity.sendEmail("support@example.com", new byte[][] { { 1 }, { 2, 3 } }, new String[] { "game.log", "save.dat" });
		Intent two = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, two.getAction());
		assertEquals("message/rfc822,application/octet-stream", two.getType());
		List<Uri> uris = two.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		// The second file holds exactly the two bytes given for it.
		assertEquals(2, Files.readAllBytes(new File(uris.get(1).getPath()).toPath()).length);
		// Attachment files are written under the HSQUAD.mail path in the external cache directory.
		assertTrue(uris.get(1).getPath().startsWith(new File(activity.getExternalCacheDir(), "HSQUAD.mail").getPath()));
	}
}
