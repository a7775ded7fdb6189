/*
 * Click handler that finishes the activity given at construction, whatever dialog or button
 * reported the click.
 */
package com.g5e;

import android.app.Activity;
import android.content.DialogInterface;

/** Yes on the close dialog: the launcher closes. */
public class YesClickListener implements DialogInterface.OnClickListener
{
    private final Activity activity;

    public YesClickListener( Activity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        activity.finish();
    }
}
