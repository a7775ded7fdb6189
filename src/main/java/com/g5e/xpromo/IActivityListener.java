/*
 * Package-private, so only classes in this package can implement it; purchase events carry product
 * id, count, transaction and payload, and reports carry a category, action and labels.
 */
package com.g5e.xpromo;

import android.content.Context;

/**
 * A part that the engine creates and drives through the activity's life: initialize with the
 * activity, suspend, resume, shut down, and the purchase and report events.
 */
interface IActivityListener
{
	void onInitialize(Context context);

	void onPurchase(String productID, int count, String transaction, String payload);

	void onReport(String category, String action, String[] labels);

	void onResume();

	void onShutdown();

	void onSuspend();
}
