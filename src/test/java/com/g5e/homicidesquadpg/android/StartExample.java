/*
 * Finds the app's launcher activity from the manifest, starts it under Robolectric the way a tap
 * on the app icon would, and prints each message logged under the KDEngine tag.
 */
package com.g5e.homicidesquadpg.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example (README): launches the manifest's launcher activity under Robolectric with the
 * stand-ins, as a device would on a tap of the app icon, and prints what reached the engine.
 * Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first match is used; get(0) throws and fails the run if the manifest declares no
		// launcher activity for this package.
		ResolveInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
		// setup() drives the activity through create, start and resume, so whatever it sends the
		// engine at startup is already in the log when it is printed.
		Robolectric.buildActivity(Class.forName(entry.activityInfo.name).asSubclass(Activity.class), launch).setup();
		System.out.println("Started " + entry.activityInfo.name + "; the engine received:");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KDEngine"))
			System.out.println("  " + item.msg);
	}
}
