/*
 * Stateless button handler; dismiss, unlike cancel, fires no cancel listener, so only the dismiss
 * listener, DeniedDismissListener, reacts and ends the launcher.
 */
package com.g5e;

import android.app.Activity;
import android.content.DialogInterface;

/** OK on the dialog after a permanent denial: closes it, and DeniedDismissListener closes the launcher. */
public class DeniedOkListener implements DialogInterface.OnClickListener
{
    // The launcher is passed in, but closing the dialog needs only the dialog.
    public DeniedOkListener( Activity activity )
    {
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        dialog.dismiss();
    }
}
