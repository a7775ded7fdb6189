package com.g5e.xpromo;

import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationManagerCompat;

import com.g5e.xpromo.messaging.ADM.ADMMessagingHelper;
import com.g5e.xpromo.messaging.util.A3LMessagingInitProvider;
import com.google.firebase.FirebaseApp;

/**
 * Creates the app's notification channel whenever this provider starts, even if messaging setup
 * fails.
 */
public class PushNotificationInit extends A3LMessagingInitProvider
{
	private void onCreated(Context context)
	{
		// we always need a channel for our notifications, so here we make sure that it's present
		try
		{
			NotificationChannelCompat.Builder ncb = new NotificationChannelCompat.Builder(
				"g5_passive",  NotificationManagerCompat.IMPORTANCE_LOW);
			ncb.setName(context.getResources().getString(android.R.string.unknownName));
			ncb.setSound(null, null);
			NotificationManagerCompat.from(context).createNotificationChannel(ncb.build());
		}
		catch (Throwable tr)
		{
			tr.printStackTrace();
		}
	}

	@Override
	public boolean onCreate() {
		try{
			boolean admEnabled = new ADMMessagingHelper().isADMAvailable(getContext());
			if(!admEnabled) {
				// If ADM is not available, make sure the default Firebase app is present.
				FirebaseApp.getInstance();
			}
			return super.onCreate();
		} catch (Throwable tr)
		{
			tr.printStackTrace();
			return false;
		}
		finally {
			// It runs in finally, so the channel is created on success, failure and exception
			// alike.
			onCreated(getContext());
		}
	}
}
