/* Stand-in for the Pushwoosh SDK's stored request: a push-server method and its JSON body, kept under a key. */
package com.pushwoosh.internal.network;

public class a {
    private final String key;
    private final String method;
    private final String body;

    public a(String key, String method, String body) {
        this.key = key;
        this.method = method;
        this.body = body;
    }

    /** The key that the request is stored under. */
    public String a() {
        return key;
    }

    String getMethod() {
        return method;
    }

    String getBody() {
        return body;
    }
}
