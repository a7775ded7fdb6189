/*
 * Drives local notifications through the native context using Robolectric's alarm and notification
 * shadows. A notification scheduled with a tag and a due time appears in the scheduled list and as
 * an alarm at that time. Firing the alarm posts it under its tag, reports it to the engine and
 * drops it from the list. Its content intent carries the tag back as the launch tag.
 */
package com.g5e;

import static com.g5e.KDNativeContextTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import com.g5e.homicidesquadpg.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 11: local notifications (kdCreateNotification, launch tag, scheduled list). */
@RunWith(RobolectricTestRunner.class)
public class KDNativeNotificationTest {
	@Test
	public void notificationIsPostedWhenDueAndLaunchesTheAppWithItsTag() throws Exception {
		var controller = controller();
		var a = controller.get();
		var c = context(a);
		long due = System.currentTimeMillis() + 60_000;
		c.kdCreateNotification(11).schedule("daily", "Title", "Text", due);
		assertArrayEquals(new Object[] { "daily" }, c.kdQueryScheduledNotifications());
		var alarms = shadowOf(a.getSystemService(AlarmManager.class));
		var alarm = alarms.peekNextScheduledAlarm();
		assertEquals(due, alarm.getTriggerAtMs());
		// Firing the alarm only queues the work, and idling the main looper runs it before the
		// notification is looked up.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// The posted notification is found by its tag and id 0, not by the number given to
		// kdCreateNotification.
		var posted = shadowOf(a.getSystemService(NotificationManager.class)).getNotification("daily", 0);
		assertEquals("Title", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(engine().contains("nativeOnNotificationPosted 11 daily"));
		assertEquals(0, c.kdQueryScheduledNotifications().length);
		// Delivering the saved content intent to the activity as a new intent is what makes the
		// launch tag readable.
		controller.newIntent(shadowOf(posted.contentIntent).getSavedIntent());
		assertEquals("daily", c.kdQueryNotificationLaunchTag());
	}

	@Test
	public void cancelledOrPastNotificationsAreNotListed() throws Exception {
		var a = controller().get();
		var c = context(a);
		var n = c.kdCreateNotification(1);
		n.schedule("once", "T", "M", System.currentTimeMillis() + 60_000);
		// A due time that has already passed keeps this notification out of the list as well.
		c.kdCreateNotification(2).schedule("past", "T", "M", System.currentTimeMillis() - 1);
		n.cancel();
		assertEquals(0, c.kdQueryScheduledNotifications().length);
		// After the cancel, no alarm remains with a trigger time in the future.
		assertTrue(shadowOf(a.getSystemService(AlarmManager.class)).getScheduledAlarms().stream().noneMatch(alarm -> alarm.getTriggerAtMs() > System.currentTimeMillis()));
		assertNull(c.kdQueryNotificationLaunchTag());
	}
}
