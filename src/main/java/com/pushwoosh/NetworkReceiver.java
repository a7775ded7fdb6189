/*
 * Resends stored network requests when the device regains connectivity. Each broadcast checks for
 * a connected active network, reads the pending requests from a shared store, and sends each
 * through the request manager. Each callback then removes its request from the store unless it
 * failed with a network-level exception.
 */
package com.pushwoosh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.RequestManager;

import java.util.List;

public class NetworkReceiver extends BroadcastReceiver {
    // Drops the stored request unless it failed with a network-level error, so it can be retried later
    static void onRequestResult(com.pushwoosh.internal.network.h store, com.pushwoosh.internal.network.a request, Result result) {
        // Any other exception, or success, removes the entry, so only network failures wait for
        // the next reconnect.
        if (!result.isSuccess() && result.getException() instanceof com.pushwoosh.internal.network.b) {
            return;
        }
        store.a(request.a());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // getSystemService can return null, and then connectivity cannot be checked.
        if (connectivityManager == null) {
            return;
        }

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Null means no active network, and isConnected rules out one still connecting.
        boolean connected = (info != null) && info.isConnected();
        
        if (!connected) {
            return;
        }

        com.pushwoosh.internal.network.h store = com.pushwoosh.a.y.d();
        List<com.pushwoosh.internal.network.a> requests = store.a();
        if (requests.isEmpty()) {
            return;
        }

        RequestManager requestManager = NetworkModule.getRequestManager();
        // Stored requests stay in place for a later broadcast.
        if (requestManager == null) {
            return;
        }

        // Sends run without waiting on each other, and each lambda captures its own request so the
        // right entry is dropped.
        for (com.pushwoosh.internal.network.a request: requests) {
            requestManager.sendRequest(request, result -> onRequestResult(store, request, result));
        }
    }
}
