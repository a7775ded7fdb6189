/*
 * Passes URIs from the activity's intents to native code through handleOpenURL. onInitialize sends
 * the launch intent's URI if it has one, then joins the native context's new-intent listeners so
 * that onNewIntent forwards the URI of each later intent; onShutdown leaves that list again.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.g5e.KDNativeContext;

class URLHandler implements IActivityListener, KDNativeContext.OnNewIntentListener
{
	final KDNativeContext m_nativeContext;

	URLHandler(KDNativeContext nativeContext)
	{
		m_nativeContext = nativeContext;
	}

	native static void handleOpenURL(String url);

	@Override
	public void onInitialize(Context context)
	{
		// The context passed here must be an Activity, or this cast throws ClassCastException.
		var activity = (Activity)context;
		var intent = activity.getIntent();
		// An intent with no data URI, such as a plain launcher start, sends nothing to native
		// code.
		var data = intent.getData();
		if (data != null)
			handleOpenURL(data.toString());

		m_nativeContext.onNewIntentListeners.add(this);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent)
	{
		Uri data = intent.getData();
		if (data != null)
			handleOpenURL(data.toString());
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
		m_nativeContext.onNewIntentListeners.remove(this);
	}

	@Override
	public void onSuspend()
	{
	}
}
