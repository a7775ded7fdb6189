/*
 * Turns the three outcomes of a Facebook login into one call on the activity, passing a success,
 * cancel or fail code.
 */
package com.g5e.homicidesquadpg.android;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Hands the outcome of a login that KDNativeActivityWithFacebook started to native code.
 */
class FacebookLoginCallback implements FacebookCallback< LoginResult >
{
    private final KDNativeActivityWithFacebook m_Activity;

    FacebookLoginCallback( KDNativeActivityWithFacebook activity )
    {
        m_Activity = activity;
    }

    @Override
    public void onSuccess( LoginResult result )
    {
        // The login result itself, with its token, is not read here; only the success code is
        // reported.
        m_Activity.facebookLoginCompleted( KDNativeActivityWithFacebook.FACEBOOK_RESULT_SUCCESS );
    }

    @Override
    public void onCancel()
    {
        m_Activity.facebookLoginCompleted( KDNativeActivityWithFacebook.FACEBOOK_RESULT_CANCEL );
    }

    @Override
    public void onError( FacebookException error )
    {
        // The activity gets only the fail code; the exception's details are not passed on.
        m_Activity.facebookLoginCompleted( KDNativeActivityWithFacebook.FACEBOOK_RESULT_FAIL );
    }
}
