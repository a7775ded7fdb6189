package com.g5e.xpromo;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.g5e.xpromo.messaging.util.ImageDownload;
import com.g5e.xpromo.tasks.Task;
import com.g5e.xpromo.tasks.Tasks;
import com.google.firebase.messaging.CommonNotificationBuilder;
import com.google.firebase.messaging.NotificationParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Shows a custom push notification itself while the app is in the background, and waits for its
 * images to download before posting it.
 */
final class PushNotification
{
	/**
	 * Handles a push notification message if possible when it initially arrives.
	 * @return true if the notification was shown here
	 */
	public static boolean handleIntent(@NonNull Context context, @NonNull Intent intent)
	{
		// If the app is currently in the foreground then deliver everything live
		if (isAppForeground(context))
			return false;

		// If this isn't one of our custom push notifications then there is nothing to do at this point
		Bundle data = intent.getExtras();
		if (data == null)
			return false;

		String msg = data.getString("g5_msg");
		if (msg == null)
			return false;

		JSONObject msgObj;
		try
		{
			msgObj = new JSONObject(msg);
			// Only messages whose "g5_msg" JSON has "large_icon" are built here. Anything else
			// returns false and is not shown by this class.
			if (!msgObj.has("large_icon"))
				return false;

			// first we copy over the keys from a3l's notification subtree
			// that needs to be done from a copy because we're editing during iteration
			String[] allKeys = data.keySet().toArray(new String[0]);
			for(String key:allKeys)
			{
				// Each key under this prefix is copied with its suffix, e.g.
				// "a3l.notification.title" becomes "gcm.n.title". The original keys stay in the
				// bundle.
				if(key.startsWith("a3l.notification."))
				{
					String shortKeyName = key.substring("a3l.notification.".length());
					// "channel_id" is the one suffix that is renamed, so it lands under
					// "gcm.n.android_channel_id".
					if(shortKeyName.equals("channel_id"))
						shortKeyName = "android_" + shortKeyName;
					data.putString("gcm.n." + shortKeyName, data.getString(key));
				}
			}

			showNotification(context, new NotificationParams(data), msgObj);
		}
		catch (Throwable tr)
		{
			// Any failure, such as malformed JSON or a failed builder step, reports the
			// notification as not shown.
			tr.printStackTrace();
			return false;
		}

		return true;
	}

	static boolean isAppForeground(@NonNull Context context)
	{
		KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
		// A locked keyguard counts as background even when the process is foreground, so the
		// notification is still posted on the lock screen.
		if (km.inKeyguardRestrictedInputMode())
			return false;

		// We assume that if the app is in the foreground it will be on the activity stack
		// in the currently focused process.
		ActivityManager.RunningAppProcessInfo rai = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(rai);
		return rai.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	static Task<?> showNotification(@NonNull Context context, @NonNull NotificationParams params, JSONObject msgObj) throws PackageManager.NameNotFoundException
	{
		// Read the app's manifest meta-data for the notification defaults
		ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		// The empty bundle stands in for missing meta-data, so the builder never receives null.
		Bundle metaData = ai.metaData != null ? ai.metaData : Bundle.EMPTY;

		CommonNotificationBuilder.DisplayNotificationInfo info = CommonNotificationBuilder.createNotificationInfo(context, context, params,
			CommonNotificationBuilder.getOrCreateChannel(context, params.getNotificationChannelId(), metaData), metaData);

		final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		Collection<Task<Bitmap>> downloadTasks = new ArrayList<>();

		String largeIconURL = msgObj.optString("large_icon");
		ImageDownload largeIcon = ImageDownload.create(largeIconURL);
		if(largeIcon != null)
		{
			largeIcon.start((ExecutorService)AsyncTask.THREAD_POOL_EXECUTOR);
			// Each download is capped at 60 seconds. On timeout the listener sees a failure and
			// the notification goes out without that image.
			Task<Bitmap> largeIconTask = Tasks.withTimeout(largeIcon.getTask(), 60, TimeUnit.SECONDS);
			downloadTasks.add(largeIconTask.addOnCompleteListener(task ->
			{
				// The download is closed on every outcome, including timeout.
				largeIcon.close();
				if(task.isSuccessful())
				{
					Log.i("FirebaseMessaging", "Successfully downloaded: " + largeIconURL);
					bigPictureStyle.bigLargeIcon(task.getResult());
					info.notificationBuilder.setLargeIcon(task.getResult());
				}
				else
					Log.e("FirebaseMessaging", "Failed to download: " + largeIconURL, task.getException());
			}));
		}

		String bigImageURL = params.getString("gcm.n.image");
		ImageDownload bigImage = ImageDownload.create(bigImageURL);
		if (bigImage != null)
		{
			bigImage.start((ExecutorService)AsyncTask.THREAD_POOL_EXECUTOR);
			Task<Bitmap> bigImageTask = Tasks.withTimeout(bigImage.getTask(), 60, TimeUnit.SECONDS);
			downloadTasks.add(bigImageTask.addOnCompleteListener(task ->
			{
				bigImage.close();
				if (task.isSuccessful())
				{
					Log.i("FirebaseMessaging", "Successfully downloaded: " + bigImageURL);
					bigPictureStyle.bigPicture(task.getResult());
					// The style is set only when the big picture arrives. A large icon on its own
					// leaves the builder's default style.
					info.notificationBuilder.setStyle(bigPictureStyle);
				}
				else
					Log.e("FirebaseMessaging", "Failed to download: " + bigImageURL, task.getException());
			}));
		}

		// This posts once every download has finished, whether it succeeded or failed, so a failed
		// image never blocks the notification.
		return Tasks.whenAllComplete(downloadTasks).addOnCompleteListener(task ->
		{
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(info.tag, info.id, info.notificationBuilder.build());
		});
	}

}
