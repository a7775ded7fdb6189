/* Stand-in for the Pushwoosh SDK's NetworkModule: holds the one request manager. */
package com.pushwoosh.internal.network;

public class NetworkModule {
    private static final RequestManager requestManager = new RequestManager();

    public static RequestManager getRequestManager() {
        return requestManager;
    }
}
