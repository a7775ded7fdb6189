/* Stand-in for the Facebook SDK's FacebookSdk: initialising completes; the stand-in needs nothing from it. */
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
    public static void sdkInitialize( Context context )
    {
    }
}
