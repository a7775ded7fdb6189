/* Stand-in for the Pushwoosh SDK's module registry: gives the request store of the running application. */
package com.pushwoosh.a;

import android.content.Context;

import com.pushwoosh.internal.network.h;

public class y {
    public static h d() {
        return new h(application());
    }

    // The application context of this process, as an SDK that the app does not initialise finds it.
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
