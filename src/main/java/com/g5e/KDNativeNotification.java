/*
 * The tag is the key throughout: of s_Tokens, of the due times in shared preferences, of the alarm
 * intent's data URI and of the posted notification. schedule writes all of them, Receiver consumes
 * them when the alarm fires, and cancel undoes them for the last tag this instance scheduled. Due
 * times persist across process restarts while tokens live only in memory, so after a restart a
 * posted notification reaches the engine only as a launch tag.
 */
package com.g5e;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Local notification (kdCreateNotification): scheduled for its time with AlarmManager and posted
 * when due by {@link Receiver}. Tapping it starts the app with its tag in the KD_NOTIFICATION_TAG
 * extra, which kdQueryNotificationLaunchTag reads. The engine that scheduled it is told, with its
 * token, when it is posted while this process still runs.
 */
public class KDNativeNotification {
	static final String EXTRA_TAG = "KD_NOTIFICATION_TAG";
	private static final String EXTRA_TITLE = "KD_NOTIFICATION_TITLE";
	private static final String EXTRA_MESSAGE = "KD_NOTIFICATION_MESSAGE";
	private static final String CHANNEL_ID = "kd_notifications";
	/** Tag to due time, in milliseconds since the epoch, of each scheduled notification. */
	private static final String PREFERENCES = "KDNativeNotification";
	/**
	 * Tag to the token of the engine object that last scheduled it.
	 */
	private static final Map<String, Long> s_Tokens = new ConcurrentHashMap<>();
	private final Context m_Context;
	private final long m_Token;
	private String m_Tag;
	private static native void nativeOnNotificationPosted(long token, String tag);
	KDNativeNotification(Context context, long token) {
		m_Context = context.getApplicationContext();
		m_Token = token;
	}
	private static SharedPreferences getScheduled(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
	private static PendingIntent getAlarmIntent(Context context, String tag, String title, String message) {
		// The data URI makes intents of different tags differ for PendingIntent matching, which
		// ignores extras; all of them share request code 0, so the tag alone tells their alarms
		// apart.
		final Intent intent = new Intent(context, Receiver.class)
			.setData(Uri.fromParts("kdnotification", tag, null))
			.putExtra(EXTRA_TAG, tag).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_MESSAGE, message);
		// FLAG_UPDATE_CURRENT lets a reschedule of a tag replace the title and message of its
		// pending intent.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	/** Schedules this notification for time (milliseconds since the epoch); one with the same tag is replaced. */
	public void schedule(String tag, String title, String message, long time) {
		m_Tag = tag;
		// Scheduling a tag again replaces its token, so only the latest scheduler hears of the
		// posting.
		s_Tokens.put(tag, m_Token);
		// The due time is stored before the alarm is set; an earlier alarm with an equal intent,
		// meaning the same tag, is replaced by the new one.
		getScheduled(m_Context).edit().putLong(tag, time).apply();
		((AlarmManager)m_Context.getSystemService(Context.ALARM_SERVICE))
			.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, getAlarmIntent(m_Context, tag, title, message));
	}
	public void cancel() {
		if (m_Tag == null)
			return;
		s_Tokens.remove(m_Tag);
		// The null title and message still match, since the alarm is found by its component and
		// tag URI, not by its extras.
		getScheduled(m_Context).edit().remove(m_Tag).apply();
		((AlarmManager)m_Context.getSystemService(Context.ALARM_SERVICE)).cancel(getAlarmIntent(m_Context, m_Tag, null, null));
	}
	static String queryLaunch(Context context) {
		// Only an activity's start intent is read; a start that did not come from a notification
		// gives null.
		return context instanceof Activity ? ((Activity)context).getIntent().getStringExtra(EXTRA_TAG) : null;
	}
	/** The tags of the notifications still to come. */
	static Object[] queryScheduledNotifications(Context context) {
		final List<String> tags = new ArrayList<>();
		final long now = System.currentTimeMillis();
		// Every value was written with putLong; a tag whose time has already passed is left out
		// even if it has not been posted yet.
		for (final Map.Entry<String, ?> entry : getScheduled(context).getAll().entrySet())
			if ((Long)entry.getValue() > now)
				tags.add(entry.getKey());
		return tags.toArray();
	}
	/** Posts a notification when its alarm is due (declared in the manifest). */
	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String tag = intent.getStringExtra(EXTRA_TAG);
			final NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Channels exist only from Android 8; creating the same channel id on every alarm
			// still leaves a single channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getApplicationInfo().loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
			final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).putExtra(EXTRA_TAG, tag);
			// 0 means no icon resource, so the system default icon is used instead.
			final int icon = context.getApplicationInfo().icon;
			// Posting with the tag and id 0 replaces an earlier notification of the same tag; the
			// tag's hash as request code keeps the launch intents of different tags apart.
			manager.notify(tag, 0, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
				.setContentTitle(intent.getStringExtra(EXTRA_TITLE))
				.setContentText(intent.getStringExtra(EXTRA_MESSAGE))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, tag.hashCode(), launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build());
			// Once posted, the tag drops out of queryScheduledNotifications.
			getScheduled(context).edit().remove(tag).apply();
			// remove, not get: the engine hears of each scheduling at most once.
			final Long token = s_Tokens.remove(tag);
			if (token != null)
				nativeOnNotificationPosted(token, tag);
		}
	}
}
