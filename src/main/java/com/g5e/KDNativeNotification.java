package com.g5e;

import android.content.Context;

public class KDNativeNotification {
	KDNativeNotification(Context context, long token) {
	}
	static String queryLaunch(Context context) {
		return null;
	}
	static Object[] queryScheduledNotifications(Context context) {
		return new Object[0];
	}
}
