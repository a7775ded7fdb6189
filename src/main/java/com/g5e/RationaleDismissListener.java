/*
 * Dismiss handler that restarts the permission check; it fires on every dismissal of the dialog,
 * by the OK button or any other way, so each close asks again.
 */
package com.g5e;

import android.content.DialogInterface;

/** The denied-permission dialog closed while asking again is allowed: the permission is asked for again. */
public class RationaleDismissListener implements DialogInterface.OnDismissListener
{
    private final KDLauncherActivity activity;

    public RationaleDismissListener( KDLauncherActivity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss( DialogInterface dialog )
    {
        activity.checkPermissionsAndStart();
    }
}
