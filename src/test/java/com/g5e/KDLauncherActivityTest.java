/*
 * Tests the launcher activity that downloads the files listed in the fsExtra.manifest asset and
 * then starts the game activity. serve() runs a local HTTP server and points the activity's
 * KD_DOWNLOAD_URL meta-data at it; this must happen before the activity is built. startGranted()
 * builds the activity, grants the storage permission it asks for, waits for the download thread
 * and drains the main looper. When gate is set, each response stalls after 10 bytes, so a test can
 * close the activity mid-download. The remaining tests cover manifest parsing, the size check, the
 * dialogs after a denied permission, and the close prompt on back.
 */
package com.g5e;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KDLauncherActivityTest {
	/**
	 * The permission the launcher is expected to ask for first; startGranted asserts this.
	 */
	static final String PERM = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Stays null unless serve ran; stop() shuts it down after each test.
	 */
	HttpServer server;
	/**
	 * When set, every response pauses after its first 10 bytes until the latch is counted down or
	 * 10 seconds pass.
	 */
	CountDownLatch gate;

	@After
	public void stop() {
		// stop(0) closes the server without waiting for exchanges still open.
		if (server != null)
			server.stop(0);
	}

	// A server on 127.0.0.1 answering /x/<file of the manifest> with as many bytes as it lists, or 404; the launcher's download address points at it.
	void serve(int status) throws Exception {
		// Maps each request path to the size the manifest lists, so a 200 body has exactly the
		// expected length.
		Map<String, Long> sizes = new HashMap<>();
		for (ManifestEntry e : entries())
			sizes.put("/x/" + e.file, e.size);
		// Port 0 lets the system choose a free port, which getAddress reads back to build the URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/x/", x -> {
			// Any status other than 200 gets an empty body.
			byte[] body = new byte[status == 200 ? sizes.get(x.getRequestURI().getPath()).intValue() : 0];
			// A length of -1 tells HttpServer that no body follows, which is the case for the
			// empty 404 response.
			x.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
			if (gate != null) {
				// The first 10 bytes are flushed so the client sees the download start, and then
				// the handler waits on the gate.
				x.getResponseBody().write(body, 0, 10);
				x.getResponseBody().flush();
				try {
					gate.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				// The body is all zero bytes, so its first length minus 10 bytes equal the
				// remaining tail. For a 100-byte file, 10 bytes are sent, then 90.
				body = Arrays.copyOf(body, body.length - 10);
			}
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		// The download address is read from activity meta-data, so it is changed in the package
		// manager's copy of the activity info.
		ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, KDLauncherActivity.class), PackageManager.GET_META_DATA);
		info.metaData.putString("KD_DOWNLOAD_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/x/");
		shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
	}

	List<ManifestEntry> entries() throws Exception {
		List<ManifestEntry> list = new ArrayList<>();
		// Parses the same manifest asset the launcher reads, so sizes and paths match what it
		// downloads.
		KDLauncherActivity.loadManifest(list, new InputStreamReader(app.getAssets().open("fsExtra.manifest")));
		return list;
	}

	KDLauncherActivity startGranted() throws Exception {
		KDLauncherActivity a = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		// setup() alone makes the activity ask for the storage permission.
		assertEquals(PERM, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		// Taking this start off the queue means later getNextStartedActivity calls see only the
		// game launch.
		shadowOf(a).getNextStartedActivity(); // the permission request
		// The shadow records the grant before the callback runs, so the launcher's own permission
		// check passes too.
		shadowOf(app).grantPermissions(PERM);
		a.onRequestPermissionsResult(0x4b1d, new String[] { PERM }, new int[] { PackageManager.PERMISSION_GRANTED });
		// The download runs on its own thread; it gets up to 10 seconds to end, and then its
		// results posted to the main looper are run.
		a.downloadThread.join(10000);
		ShadowLooper.idleMainLooper();
		return a;
	}

	@Test
	public void missingFilesAreDownloadedThenGameLaunchedAfterDelay() throws Exception {
		serve(200);
		KDLauncherActivity a = startGranted();
		// A completed download leaves progress at 1000 and status text ending in MB.
		assertEquals(1000, a.progressBar.getProgress());
		assertTrue(a.statusText.getText().toString().endsWith(" MB"));
		// Nothing is launched yet; the game starts only after KD_LAUNCH_DELAY milliseconds of
		// looper time.
		assertNull(shadowOf(a).getNextStartedActivity());
		ShadowLooper.idleMainLooper(a.getConfigLong("KD_LAUNCH_DELAY"), TimeUnit.MILLISECONDS);
		Intent game = shadowOf(a).getNextStartedActivity();
		assertEquals("com.g5e.homicidesquadpg.android.MainActivity", game.getComponent().getClassName());
		for (ManifestEntry e : entries()) {
			// Every listed file now passes the size check, and KD_OBB_PATH holds a file path
			// inside the download directory.
			assertTrue(DownloadThread.isFileValid(a, e.file.toString(), e.size, false));
			assertEquals(new File(DownloadThread.getDownloadDirectory(a), e.file.toString()).getPath(), game.getStringExtra("KD_OBB_PATH"));
		}
		// Files present: launched with no permission asked.
		KDLauncherActivity b = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		assertNull(shadowOf(b).getLastRequestedPermission());
		ShadowLooper.idleMainLooper(b.getConfigLong("KD_LAUNCH_DELAY"), TimeUnit.MILLISECONDS);
		// The second launch skips the download but carries the same extras, compared by their
		// string form.
		assertEquals(game.getExtras().toString(), shadowOf(b).getNextStartedActivity().getExtras().toString());
	}

	@Test
	public void failedDownloadShowsDialogAndOkCloses() throws Exception {
		// Every request gets 404, so the download fails.
		serve(404);
		KDLauncherActivity a = startGranted();
		// The failure leaves the progress dialog showing; its positive button finishes the
		// activity without starting the game.
		assertTrue(a.progressDialog.isShowing());
		click(a.progressDialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void closingDuringDownloadStopsItWithoutLaunch() throws Exception {
		// The gate is set before serve so the handler stalls partway through the file.
		gate = new CountDownLatch(1);
		serve(200);
		ActivityController<KDLauncherActivity> c = Robolectric.buildActivity(KDLauncherActivity.class).setup();
		KDLauncherActivity a = c.get();
		// Takes the permission-request start off the queue.
		shadowOf(a).getNextStartedActivity();
		shadowOf(app).grantPermissions(PERM);
		a.onRequestPermissionsResult(0x4b1d, new String[] { PERM }, new int[] { PackageManager.PERMISSION_GRANTED });
		// The thread is kept before destroy, since the test joins it afterwards.
		DownloadThread t = a.downloadThread;
		// The activity is destroyed while a response is stalled, and only then is the gate
		// released.
		c.pause().stop().destroy();
		gate.countDown();
		t.join(10000);
		ShadowLooper.idleMainLooper();
		ShadowLooper.idleMainLooper(a.getConfigLong("KD_LAUNCH_DELAY"), TimeUnit.MILLISECONDS);
		// After the thread ends and the launch delay has passed, the dialog is gone and no game
		// start was queued.
		assertFalse(t.isAlive());
		assertFalse(a.progressDialog.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void manifestLinesGiveSizeAndPath() throws Exception {
		List<ManifestEntry> list = new ArrayList<>();
		// Each line is a size and then a path. Surrounding spaces and the leading slash are
		// dropped, giving 12 with a.obb and 3456 with d/b.obb.
		KDLauncherActivity.loadManifest(list, new StringReader("12 /a.obb\n 3456 /d/b.obb \n"));
		assertEquals(12, list.get(0).size);
		assertEquals("a.obb", list.get(0).file.getPath());
		assertEquals(3456, list.get(1).size);
		assertEquals("d/b.obb", list.get(1).file.getPath());
	}

	@Test
	public void fileIsValidOnlyWithItsSizeAndWrongSizeIsDeletedOnRequest() throws Exception {
		File f = new File(DownloadThread.getDownloadDirectory(app), "v.obb");
		// A missing file is invalid even when size 0 is expected.
		assertFalse(DownloadThread.isFileValid(app, "v.obb", 0, false));
		f.getParentFile().mkdirs();
		new FileOutputStream(f).write(new byte[3]);
		assertTrue(DownloadThread.isFileValid(app, "v.obb", 3, true));
		// A 3-byte file checked against size 4 is invalid; it is kept when the last argument is
		// false and deleted when it is true.
		assertFalse(DownloadThread.isFileValid(app, "v.obb", 4, false));
		assertTrue(f.exists());
		assertFalse(DownloadThread.isFileValid(app, "v.obb", 4, true));
		assertFalse(f.exists());
	}

	void click(AlertDialog d, int button) {
		Button b = d.getButton(button);
		// The click is followed by a looper run so the dialog's handlers take effect before the
		// test checks.
		b.performClick();
		ShadowLooper.idleMainLooper();
	}

	AlertDialog deny(KDLauncherActivity a) {
		// Sends a denial using the same request code as the grant, and returns the dialog the
		// launcher shows in response.
		a.onRequestPermissionsResult(0x4b1d, new String[] { PERM }, new int[] { PackageManager.PERMISSION_DENIED });
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void deniedPermissionAsksAgainOrOffersSettingsAndCloses() {
		KDLauncherActivity a = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		Object first = shadowOf(a).getLastRequestedPermission();
		// When a rationale should be shown, the positive button asks again: a new request object
		// is recorded and the activity stays open.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERM, true);
		click(deny(a), AlertDialog.BUTTON_POSITIVE);
		assertNotSame(first, shadowOf(a).getLastRequestedPermission());
		assertFalse(a.isFinishing());

		// Without a rationale, the neutral button opens this package's application details
		// settings and closes the launcher.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERM, false);
		click(deny(a), AlertDialog.BUTTON_NEUTRAL);
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		assertTrue(a.isFinishing());
	}

	@Test
	public void backAsksToCloseNoKeepsYesCloses() {
		KDLauncherActivity a = Robolectric.buildActivity(KDLauncherActivity.class).setup().get();
		// Back shows the text_close prompt. Negative dismisses it and keeps the activity; positive
		// finishes it.
		a.onBackPressed();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(a.getString(R.string.text_close), shadowOf(d).getMessage().toString());
		click(d, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		click((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}
}
