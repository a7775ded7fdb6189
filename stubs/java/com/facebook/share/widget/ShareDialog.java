/* Stand-in for the Facebook SDK's ShareDialog: a plain stand-in whose dialog completes. The outcome reaches
 * the registered callback through the callback manager, on the main thread, as an activity result would. */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
    private static final int SHARE_REQUEST_CODE = 0xface + 1;

    private final Activity m_Activity;
    private CallbackManager m_CallbackManager;

    public ShareDialog( Activity activity )
    {
        m_Activity = activity;
    }

    public void registerCallback( CallbackManager callbackManager, final FacebookCallback< Sharer.Result > callback )
    {
        m_CallbackManager = callbackManager;
        ( (CallbackManager.Impl)callbackManager ).registerCallback( SHARE_REQUEST_CODE, ( resultCode, data ) ->
        {
            if ( resultCode == Activity.RESULT_OK ) callback.onSuccess( new Sharer.Result() );
            else callback.onCancel();
        } );
    }

    public void show( ShareLinkContent content )
    {
        final CallbackManager callbackManager = m_CallbackManager;
        // Without a registered callback manager nothing happens here, and with one the callback
        // always gets onSuccess; the Facebook SDK's dialog opens either way and may end cancelled
        // or failed.
        if ( callbackManager == null ) return;
        new Handler( m_Activity.getMainLooper() ).post( () -> callbackManager.onActivityResult( SHARE_REQUEST_CODE, Activity.RESULT_OK, null ) );
    }
}
