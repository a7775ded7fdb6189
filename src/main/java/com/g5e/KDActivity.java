/*
 * Base activity that keeps its window fullscreen on a black background and shows a splash image in
 * a separate window over the activity until dismissSplash fades it out. It also switches
 * orientation requests between fixed and sensor-driven forms whenever the system auto-rotate
 * setting changes. onCreate registers the settings observer and runs it once, so the first request
 * already matches the setting; onDestroy unregisters it. When the window regains focus or the
 * system UI visibility changes, the decor view is handed back to
 * KDUtils.setFullscreenUiVisibility.
 */
package com.g5e;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class KDActivity extends Activity {
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity. It
	 * delivers the observer's callbacks and is shared with subclasses.
	 */
	protected final Handler m_Handler = new Handler();
	// follows the system auto-rotate setting
	private final ContentObserver m_SystemSettingsObserver = new ContentObserver(m_Handler) {
		@Override
		public boolean deliverSelfNotifications() {
			return true;
		}
		@Override
		public void onChange(boolean selfChange) {
			// The older callback forwards to the two-argument overload so the mapping lives in one
			// place. The uri is never read.
			onChange(selfChange, null);
		}
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// A missing setting reads as 0, which counts as auto-rotate off. Example: with
			// auto-rotate on, a LANDSCAPE request becomes SENSOR_LANDSCAPE; turning it off maps it
			// back to LANDSCAPE. Requests outside these three pairs are left alone.
			if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 0) {
				// auto-rotate on: switch to sensor-driven orientations
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			else
			{
				// auto-rotate off: switch back to fixed orientations
				if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
	};
	private ImageView m_Splash;
	private boolean m_SplashDismissed;
	/**
	 * The flag is set even when no splash is showing, so a later onAttachedToWindow will not add
	 * one.
	 */
	public void dismissSplash() {
		m_SplashDismissed = true;
		final ImageView splash = m_Splash;
		if (splash == null) {
			return;
		}
		// Clearing the field before the fade makes a second call return early instead of starting
		// another animation.
		m_Splash = null;
		final Animator anim = ObjectAnimator.ofFloat(splash, "alpha", 0);
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The window is removed only once alpha reaches 0. Dropping the drawable
				// afterwards releases the image.
				getWindowManager().removeView(splash);
				splash.setImageDrawable(null);
			}
		});
		anim.setDuration(600l).setInterpolator(new AccelerateInterpolator());
		anim.start();
	}
	@Override
	public void onAttachedToWindow() {
		// The null check stops a re-attach from adding a second splash. The flag stops a splash
		// from being added once it has been dismissed.
		if (m_Splash == null && !m_SplashDismissed)
		{
			// show the splash logo in its own window on top of the activity
			int id = getResources().getIdentifier("drawable/logo", null, getPackageName());
			if (id != 0) {
				m_Splash = new ImageView(this);
				m_Splash.setImageResource(id);
				m_Splash.setScaleType(ScaleType.CENTER_CROP);
				// LAST_APPLICATION_WINDOW places this window above the activity's own window, and
				// the translucent format lets the fade show what lies beneath.
				WindowManager.LayoutParams params = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
						WindowManager.LayoutParams.FLAG_FULLSCREEN |
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						PixelFormat.TRANSLUCENT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
					params.layoutInDisplayCutoutMode = getWindow().getAttributes().layoutInDisplayCutoutMode;
				KDUtils.setFullscreenUiVisibility(m_Splash);
				getWindowManager().addView(m_Splash, params);
			}
		}
		super.onAttachedToWindow();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, m_SystemSettingsObserver);
		// The observer is called directly once to apply the current setting, because registering
		// does not trigger it.
		m_SystemSettingsObserver.onChange(true);
		// hide title and status bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// use solid black background
		getWindow().setBackgroundDrawableResource(android.R.color.black);

		// extend into the display cutout on the short edges
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

		super.onCreate(savedInstanceState);

		final View decorView = getWindow().getDecorView();
		// if the system chrome gets cleared by the user interaction or OS API call,
		// we need to set it back to fullscreen
		decorView.setOnSystemUiVisibilityChangeListener(visibility -> KDUtils.setFullscreenUiVisibility(decorView));
	}
	@Override
	protected void onDestroy() {
		// This balances the registration made in onCreate.
		getContentResolver().unregisterContentObserver(m_SystemSettingsObserver);
		super.onDestroy();
	}
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Fullscreen is only reapplied when focus is gained, not when it is lost.
		if (!hasFocus)
			return;
		KDUtils.setFullscreenUiVisibility(getWindow().getDecorView());
	}
}
