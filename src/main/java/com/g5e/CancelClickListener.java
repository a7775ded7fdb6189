/*
 * Stateless button handler; cancel, unlike dismiss, also fires any OnCancelListener set on the
 * same dialog before the dialog closes.
 */
package com.g5e;

import android.app.Activity;
import android.content.DialogInterface;

/** Cancel on the close dialog: the dialog closes and the launcher goes on. */
public class CancelClickListener implements DialogInterface.OnClickListener
{
    // The launcher is passed in, but closing the dialog needs only the dialog.
    public CancelClickListener( Activity activity )
    {
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        dialog.cancel();
    }
}
