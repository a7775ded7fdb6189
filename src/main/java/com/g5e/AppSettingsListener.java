/*
 * Click handler that takes the user from the game to this app's system settings; it ignores which
 * button was pressed and never touches the dialog.
 */
package com.g5e;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** App settings on the dialog after a permanent denial: opens the app's settings page, where the permission can be granted. */
public class AppSettingsListener implements DialogInterface.OnClickListener
{
    private final Activity activity;

    public AppSettingsListener( Activity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        // A package: URI built from this app's own package name selects its own details page.
        activity.startActivity( new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts( "package", activity.getPackageName(), null ) ) );
    }
}
