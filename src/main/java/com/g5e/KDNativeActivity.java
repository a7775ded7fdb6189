/*
 * Activity that loads a native library named in the manifest metadata and starts a
 * KDNativeContext. It forwards lifecycle events, activity and permission results, new intents, and
 * configuration and inset changes to native code or to that context. The library loads before
 * super.onCreate, and a failure finishes the activity. onDestroy tears down native code, stops the
 * context and ends the process. The static add and remove helpers give overlay views their own
 * window under a NativeActivity and add them to the content layout otherwise.
 */
package com.g5e;

import android.app.Activity;
import android.app.NativeActivity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

public class KDNativeActivity extends KDActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
	private final KDNativeContext m_NativeContext = new KDNativeContext(this);
	private final BackupManager m_BackupManager = new BackupManager(this);
	/**
	 * Guards onDestroy, so the native teardown and the context stop run only after loadLibrary has
	 * succeeded.
	 */
	private boolean m_LibraryLoaded = false;
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(KDNativeApplication.applyLanguageOverride(newBase));
	}
	private native void onCreateNative(String[] parameters);
	private native void onDestroyNative();
	private native void onPauseNative();
	private native void onResumeNative();
	public static void addContentView(Activity activity, View view) {
		// Under a NativeActivity the view gets its own application window with the activity's
		// fullscreen flags, cutout mode and system UI visibility. Otherwise it becomes a child
		// filling the content area.
		if (activity instanceof NativeActivity) {
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_FULLSCREEN
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
					PixelFormat.TRANSPARENT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
				params.layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
			view.setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
			activity.getWindowManager().addView(view, params);
		}
		else
			activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.FILL));
	}
	public static void removeContentView(Activity activity, View view) {
		if (activity instanceof NativeActivity)
		{
			// A null window token means the view has no window, so there is nothing to remove.
			if (view.getWindowToken() != null)
				activity.getWindowManager().removeView(view);
		}
		else
		{
			final ViewGroup parent = (ViewGroup)view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the native context; super is not called.
		m_NativeContext.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		// cancel default behavior
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The native context sees the new configuration before the framework handles it.
		m_NativeContext.onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// If the metadata is absent the name falls back to main, which System.loadLibrary
			// resolves to libmain.so.
			String library = KDUtils.getMetaDataString(this, "android.app.lib_name");
			if (library == null)
				library = "main";
			System.loadLibrary(library);
			// The flag is set right after the load, so if start or onCreateNative throws,
			// onDestroy still runs the native teardown.
			m_LibraryLoaded = true;
			m_NativeContext.start();
			onCreateNative(new String[] { getPackageName() });
		} catch (Throwable ex) {
			ex.printStackTrace();
			finish();
		}
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			final View decorView = getWindow().getDecorView();
			// A change in insets, such as a change in the cutout, is reported as a configuration
			// change with a null configuration. The default inset handling still runs.
			decorView.setOnApplyWindowInsetsListener((v, insets) -> {
				m_NativeContext.onConfigurationChanged(null);
				return v.onApplyWindowInsets(insets);
			});
		}
	}
	@Override
	protected void onDestroy() {
		// Native teardown runs before the context stops; without the library there is none. The
		// process then exits, so nothing survives into a later instance.
		if (m_LibraryLoaded)
			onDestroyNative();
		super.onDestroy();
		if (m_LibraryLoaded)
			m_NativeContext.stop();
		System.runFinalizersOnExit(true);
		System.exit(0);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		m_NativeContext.onNewIntent(this, intent);
		// The intent is forwarded first, then stored so that later getIntent calls return it.
		setIntent(intent);
	}
	@Override
	protected void onPause() {
		onPauseNative();
		super.onPause();
		// When finishing, onDestroy is posted to run after this pause returns, rather than waiting
		// for the system to call it.
		if (isFinishing())
			m_Handler.post(this::onDestroy);
		// Every pause tells the backup service that app data may have changed.
		m_BackupManager.dataChanged();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		m_NativeContext.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@Override
	protected void onResume() {
		onResumeNative();
		super.onResume();
	}
	@Override
	public boolean onSearchRequested() {
		// On devices whose manufacturer is not the one named here, the search request is consumed
		// and nothing is started. On that manufacturer's devices the default behavior runs.
		if (!"Amazon".equals(Build.MANUFACTURER))
			return true;
		return super.onSearchRequested();
	}
}
