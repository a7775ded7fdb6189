/* Stand-in for the Pushwoosh SDK's network error: the push server could not be reached. */
package com.pushwoosh.internal.network;

public class b extends Exception {
    public b(String message, Throwable cause) {
        super(message, cause);
    }
}
