/*
 * Ends the given activity on every cancel of the dialog it is set on, whatever triggered it, such
 * as the back key or a cancel() call.
 */
package com.g5e;

import android.app.Activity;
import android.content.DialogInterface;

/** The progress dialog cancelled after a failed download: the launcher closes. */
public class CancelListener implements DialogInterface.OnCancelListener
{
    private final Activity activity;

    public CancelListener( Activity activity )
    {
        this.activity = activity;
    }

    @Override
    public void onCancel( DialogInterface dialog )
    {
        activity.finish();
    }
}
