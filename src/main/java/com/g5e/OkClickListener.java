/*
 * Click handler that only calls finish on the activity given at construction; neither the dialog
 * nor the pressed button plays any part.
 */
package com.g5e;

import android.app.Activity;
import android.content.DialogInterface;

/** OK on the progress dialog after a failed download: the launcher closes. */
public class OkClickListener implements DialogInterface.OnClickListener
{
    private final Activity activity;

    public OkClickListener( Activity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        activity.finish();
    }
}
