/* Stand-in for the Firebase SDK's FirebaseApp: the default app of the process, which on a device
 * the Firebase start-up provider creates. */
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    private FirebaseApp() {
    }

    public static FirebaseApp getInstance() {
        // Always returns the app, whereas Firebase throws IllegalStateException when the default
        // app was never initialized in the process.
        return DEFAULT;
    }
}
