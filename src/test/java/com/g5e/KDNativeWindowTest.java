/*
 * Checks the three window kinds the native context creates. The number passed in tags each window
 * and appears as the first number in its engine messages. The game window becomes the activity's
 * last content view and forwards surface callbacks, touch, key, character and gamepad input, and
 * keyboard visibility. The video window plays an asset in a SurfaceView and reports its end once
 * the playback time has passed. The web window loads URLs and reports finished pages. Closing the
 * video or web window detaches its view.
 */
package com.g5e;

import static com.g5e.KDNativeContextTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.g5e.homicidesquadpg.android.MainActivity;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 9 (game window), 12 (video window) and 13 (web window), as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class KDNativeWindowTest {
	/**
	 * New windows are added to android.R.id.content, so the newest one is its last child; the
	 * result is null if content has no children.
	 */
	private static View lastContentView(MainActivity a) {
		ViewGroup content = a.findViewById(android.R.id.content);
		return content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void gameWindowRealizesAndForwardsSurfaceInputAndKeyboard() throws Exception {
		var a = controller().get();
		var w = context(a).kdCreateWindow(9);
		w.realize();
		assertSame(w, lastContentView(a));
		// Robolectric makes no real surface, so each registered callback is called directly to
		// drive the surface messages.
		for (SurfaceHolder.Callback callback : shadowOf(w).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(w.getHolder());
			callback.surfaceDestroyed(w.getHolder());
		}
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
		var e = engine();
		// KEYCODE_A is 29 and yields character 97, and the same press is also reported as a
		// gamepad event. The B button release is reported as a key event with code 4.
		assertTrue(e.containsAll(List.of("nativeOnSurfaceCreated 9", "nativeOnSurfaceDestroyed 9",
			"nativeOnKeyEvent 9 0 29", "nativeOnCharEvent 9 97", "nativeOnGamepadEvent 9 0 29",
			"nativeOnKeyEvent 9 1 4")));
		assertTrue(e.stream().anyMatch(line -> line.startsWith("nativeOnPointerEvent 9 MotionEvent { action=ACTION_DOWN")));
		var imm = a.getSystemService(InputMethodManager.class);
		w.showKeyboard(1);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		w.showKeyboard(0);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void videoPlaysAnAssetInAViewAndTellsItsEnd() throws Exception {
		var a = controller().get();
		// Every media source reports a 1000 ms duration, so the end message must come after 500 ms
		// and by 1.5 s of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		var video = context(a).kdCreateVideoWindow(12);
		// A missing asset fails at once with FileNotFoundException.
		assertThrows(FileNotFoundException.class, () -> video.play("missing.mp4"));
		video.play(ASSET);
		var view = lastContentView(a);
		assertTrue(view instanceof SurfaceView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(engine().contains("nativeOnVideoEnd 12 0"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(engine().contains("nativeOnVideoEnd 12 0"));
		video.close();
		assertNull(view.getParent());
	}

	@Test
	public void webWindowLoadsTellsLoadsAndGivesTheWebViewVersion() throws Exception {
		var a = controller().get();
		var c = context(a);
		var web = c.kdCreateWebWindow(13);
		web.loadUrl("https://example.com/news");
		var view = (WebView)lastContentView(a);
		assertEquals("https://example.com/news", shadowOf(view).getLastLoadedUrl());
		// No page really loads, so onPageFinished is called by hand; the engine line carries the
		// URL followed by 0.
		shadowOf(view).getWebViewClient().onPageFinished(view, "https://example.com/news");
		assertTrue(engine().contains("nativeOnWebWindowLoad 13 https://example.com/news 0"));
		web.close();
		assertNull(view.getParent());
		var webView = new PackageInfo();
		webView.versionName = "120.0";
		// The version is read from the current WebView package's versionName.
		ShadowWebView.setCurrentWebViewPackage(webView);
		assertEquals("120.0", c.kdQueryWebWindowVersion());
	}
}
