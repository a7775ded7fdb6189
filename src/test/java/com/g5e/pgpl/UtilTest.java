/*
 * Checks the pgpl Util helpers against a plain activity that is launched with a view intent and
 * wrapped in a KDNativeContext, with the native library loaded. The tests cover parsing the
 * install referrer, clipboard callbacks to the engine, orientation, the launch URL, custom tabs
 * and push data. Calls to the engine show up as messages under the KDEngine tag, which engineLog
 * collects in order.
 */
package com.g5e.pgpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.g5e.KDNativeContext;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private Activity activity;
	private KDNativeContext context;

	@Before
	public void setUp() {
		System.loadLibrary("main");
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("hsquad://case/7"));
		activity = Robolectric.buildActivity(Activity.class, launch).setup().get();
		context = new KDNativeContext(activity);
	}

	private static List<String> engineLog() {
		return ShadowLog.getLogsForTag("KDEngine").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void installReferrerGivesPgplReferrerId() {
		// The stored referrer is URL-encoded; decoded, it reads
		// utm_source=ads&pgplReferrerId=abc123&utm_medium=cpc, and only the pgplReferrerId value,
		// abc123, is returned. The stored string is then emptied, yet a second call still returns
		// abc123.
		activity.getSharedPreferences(Util.PGPL_PREFS, Context.MODE_PRIVATE).edit()
			.putString(Util.KEY_REFERRER, "utm_source%3Dads%26pgplReferrerId%3Dabc123%26utm_medium%3Dcpc").commit();
		assertEquals("abc123", Util.GetInstallReferrer(context));
		assertEquals("", activity.getSharedPreferences(Util.PGPL_PREFS, Context.MODE_PRIVATE).getString(Util.KEY_REFERRER, null));
		assertEquals("abc123", Util.GetInstallReferrer(context));
	}

	@Test
	public void clipboardTextReachesTheEngine() {
		// Read before any text is set, the callback gets an empty string, hence the trailing space
		// in the first expected message.
		Util.GetClipboardText(context);
		Util.SetClipboardText(context, "invite-42");
		Util.GetClipboardText(context);
		assertEquals(List.of("ClipboardCallbak ", "ClipboardCallbak invite-42"), engineLog());
	}

	@Test
	public void urlsOrientationAndPushData() throws Exception {
		assertEquals(Util.DEVICE_ORIENTATION_PORTRAIT, Util.GetDeviceOrientation(context));
		assertEquals("hsquad://case/7", Util.GetLaunchURL(context));
		Util.OpenURLInCustomTabs(context, "https://example.com/news");
		Intent tab = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tab.getAction());
		assertEquals("https://example.com/news", tab.getDataString());

		// A push with onStart false reaches nothing. With onStart true, its u field goes to the
		// engine and is kept as the last custom push data.
		Util.GetInstance().OnPushReceived(new JSONObject("{\"u\":\"offer-9\",\"onStart\":false}"));
		assertTrue(engineLog().isEmpty());
		Util.GetInstance().OnPushReceived(new JSONObject("{\"u\":\"offer-9\",\"onStart\":true}"));
		assertEquals(List.of("OnPushReceived offer-9"), engineLog());
		assertEquals("offer-9", Util.GetLastCustomPushData());
	}
}
