/*
 * Reports network connectivity to the native dispatch source. A receiver for the connectivity
 * broadcast reads the active network on each broadcast and pushes one status flag. The receiver is
 * registered only when a ConnectivityManager is available, and Cancel unregisters it before
 * cancelling the source.
 */
package com.g5e;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class KDDispatchSourceNetworkStatus extends KDNativeDispatchSource {
	public static final int KD_DISPATCH_NETWORKSTATUS_OFFLINE = 1;
	public static final int KD_DISPATCH_NETWORKSTATUS_LAN = 2;
	public static final int KD_DISPATCH_NETWORKSTATUS_WLAN = 4;
	public static final int KD_DISPATCH_NETWORKSTATUS_WWAN = 8;
	private BroadcastReceiver m_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onConnectivityAction();
		}
	};
	/**
	 * Field initializers run after super(context) returns, so m_Context is already set here.
	 */
	private final ConnectivityManager m_manager = (ConnectivityManager)m_Context.getSystemService(Context.CONNECTIVITY_SERVICE);
	KDDispatchSourceNetworkStatus(Context context) {
		super(context);
		// Registering only when the manager exists means onConnectivityAction never calls methods
		// on a null manager.
		if (m_manager != null)
			m_Context.registerReceiver(m_receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	@SuppressWarnings("deprecation")
	private void onConnectivityAction() {
		NetworkInfo info = m_manager.getActiveNetworkInfo();
		// A null network and a network that is not connected both report offline. Any other type
		// that is not Wi-Fi, Ethernet included, reports WWAN, so the LAN flag is never pushed.
		if (info == null || !info.isConnected())
			PushData(KD_DISPATCH_NETWORKSTATUS_OFFLINE);
		else if (info.getType() == ConnectivityManager.TYPE_WIFI)
			PushData(KD_DISPATCH_NETWORKSTATUS_WLAN);
		else
			PushData(KD_DISPATCH_NETWORKSTATUS_WWAN);
	}
	@SuppressWarnings("deprecation")
	@Override
	public void Cancel() {
		// Nulling the field makes a repeated Cancel skip the unregister call.
		if (m_receiver != null) {
			m_Context.unregisterReceiver(m_receiver);
			m_receiver = null;
		}
		super.Cancel();
	}
}
