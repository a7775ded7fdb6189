package com.g5e.xpromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.g5e.KDNativeContext;
import com.g5e.xpromo.messaging.A3LMessaging;

/**
 * Forwards the registration token and "g5_msg" payloads from incoming intents to native code.
 */
class PushNotificationService implements IActivityListener, KDNativeContext.OnNewIntentListener
{
	final KDNativeContext m_nativeContext;
	// Set while the engine's push service runs: only then can native code take a push live.
	static volatile boolean s_running;

	PushNotificationService(KDNativeContext nativeContext)
	{
		m_nativeContext = nativeContext;
	}

	native static void gotPushMessage(String msg, boolean live);

	native static void gotRegistrationToken(String token);

	@Override
	public void onInitialize(Context context)
	{
		// The context must be an Activity, or this cast throws.
		final Activity activity = (Activity)context;

		// Request a registration token and pass it to native.
		A3LMessaging.getToken().addOnCompleteListener(task ->
		{
			if (!task.isSuccessful())
				Log.w("xpromo", "Fetching registration token failed", task.getException());
			else
				gotRegistrationToken(task.getResult());
		});

		m_nativeContext.onNewIntentListeners.add(this);
		s_running = true;
		// The launching intent arrived before this listener was registered, so it is run through
		// the same path here, on the UI thread.
		activity.runOnUiThread(() -> onNewIntent(activity, activity.getIntent()));
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent)
	{
		// Process the message extras if there are any
		Bundle data = intent.getExtras();
		if (data == null)
			return;

		String msg = data.getString("g5_msg");
		if (msg != null)
		{
			// The launch intent's payload (the activity's own intent; a new intent is set on the
			// activity only after its listeners ran) is not live, a new intent's payload is.
			gotPushMessage(msg, intent != activity.getIntent());
		}
	}

	@Override
	public void onPurchase(String productID, int count, String transaction, String payload)
	{
	}

	@Override
	public void onReport(String category, String action, String[] labels)
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onShutdown()
	{
		// Unregisters so that intents arriving after shutdown no longer reach native code.
		m_nativeContext.onNewIntentListeners.remove(this);
		s_running = false;
	}

	@Override
	public void onSuspend()
	{
	}
}
