/*
 * Click handler for the negative button of the close dialog; it only dismisses the dialog and
 * keeps no reference to the activity it is given.
 */
package com.g5e;

import android.app.Activity;
import android.content.DialogInterface;

/** No on the close dialog: the dialog closes and the launcher goes on. */
public class NoClickListener implements DialogInterface.OnClickListener
{
    // The launcher is passed in, but closing the dialog needs only the dialog.
    public NoClickListener( Activity activity )
    {
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        dialog.dismiss();
    }
}
