/*
 * Click handler that only dismisses the dialog; the repeat request comes from the dismiss
 * listener, so the permission is asked for once per close, not twice.
 */
package com.g5e;

import android.content.DialogInterface;

/** OK on the denied-permission dialog while asking again is allowed: closes it, and RationaleDismissListener asks again. */
public class RationaleOkListener implements DialogInterface.OnClickListener
{
    // The launcher is passed in, but closing the dialog needs only the dialog.
    public RationaleOkListener( KDLauncherActivity activity )
    {
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        dialog.dismiss();
    }
}
