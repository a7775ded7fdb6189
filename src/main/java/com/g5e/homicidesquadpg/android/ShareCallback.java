/*
 * Turns the three outcomes of a share dialog into one call on the activity, passing a success,
 * cancel or fail code.
 */
package com.g5e.homicidesquadpg.android;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

/**
 * Hands the outcome of a share dialog that KDNativeActivityWithFacebook showed to native code.
 */
class ShareCallback implements FacebookCallback< Sharer.Result >
{
    private final KDNativeActivityWithFacebook m_Activity;

    ShareCallback( KDNativeActivityWithFacebook activity )
    {
        m_Activity = activity;
    }

    @Override
    public void onSuccess( Sharer.Result result )
    {
        // The share result itself is not read; only the success code is reported.
        m_Activity.facebookDialogCompleted( KDNativeActivityWithFacebook.FACEBOOK_RESULT_SUCCESS );
    }

    @Override
    public void onCancel()
    {
        m_Activity.facebookDialogCompleted( KDNativeActivityWithFacebook.FACEBOOK_RESULT_CANCEL );
    }

    @Override
    public void onError( FacebookException error )
    {
        // The exception is not passed on; the activity learns only that sharing failed.
        m_Activity.facebookDialogCompleted( KDNativeActivityWithFacebook.FACEBOOK_RESULT_FAIL );
    }
}
