/*
 * Turns each incoming message's data map into intent extras and routes messages carrying "g5_msg":
 * first to PushNotification, then, if it declined and the engine service is running, straight to
 * native code. Messages without that key are dropped.
 */
package com.g5e.xpromo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.g5e.xpromo.messaging.A3LMessagingService;
import com.g5e.xpromo.messaging.RemoteMessage;

import java.util.Map;

/**
 * The app's receiver of the messaging registration and message intents. A message with "g5_msg"
 * is shown by PushNotification where it can be, else its payload goes to native code while the
 * engine runs.
 */
public class PushMessageReceiver extends A3LMessagingService
{
	@Override
	public void onMessageReceived(Context context, RemoteMessage remoteMessage)
	{
		Intent intent = new Intent();
		for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet())
			intent.putExtra(entry.getKey(), entry.getValue());

		String msg = intent.getStringExtra("g5_msg");
		// When handleIntent returns false and the service is not running, the message goes
		// nowhere.
		if (msg != null && !PushNotification.handleIntent(context, intent) && PushNotificationService.s_running)
			PushNotificationService.gotPushMessage(msg, true);
	}

	@Override
	public void onNewToken(Context context, String token)
	{
		// The engine asks for the token itself (PushNotificationService), once it runs.
		Log.i("xpromo", "Registration token: " + token);
	}
}
