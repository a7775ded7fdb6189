/*
 * Runnable that opens the given intent from the activity and then finishes that activity, so the
 * launcher is closed only after the game has been asked to start.
 */
package com.g5e;

import android.app.Activity;
import android.content.Intent;

/** Starts the game and closes the launcher. */
public class LaunchRunnable implements Runnable
{
    private final Activity activity;
    private final Intent intent;

    public LaunchRunnable( Activity activity, Intent intent )
    {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run()
    {
        activity.startActivity( intent );
        activity.finish();
    }
}
