/*
 * Dismiss listeners run on every close of the dialog, a cancel included, so every way out of the
 * denial dialog, DeniedOkListener's dismiss among them, ends in finish.
 */
package com.g5e;

import android.app.Activity;
import android.content.DialogInterface;

/** The dialog after a permanent denial closed: the launcher closes, as the files cannot be stored. */
public class DeniedDismissListener implements DialogInterface.OnDismissListener
{
    private final Activity activity;

    public DeniedDismissListener( Activity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onDismiss( DialogInterface dialog )
    {
        activity.finish();
    }
}
