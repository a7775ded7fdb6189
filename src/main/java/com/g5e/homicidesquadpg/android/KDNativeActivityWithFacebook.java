/*
 * Handles Facebook login, link sharing and profile lookup for a native activity, reporting
 * outcomes through native methods. onCreate initialises the SDK and creates one CallbackManager,
 * which the login callback and every share dialog register with. onActivityResult forwards
 * activity results into that manager, which is how login and share outcomes reach their callbacks.
 * Every login or share call therefore depends on onCreate having run first. "Connected" everywhere
 * means a current access token exists and has not expired.
 */
package com.g5e.homicidesquadpg.android;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings("JniMissingFunction")
public class KDNativeActivityWithFacebook extends com.g5e.KDNativeActivity
{
    /**
     * Null until onCreate runs.
     */
    private CallbackManager m_CallbackManager;

    /**
     * Passed as nResult to facebookLoginCompleted and facebookDialogCompleted.
     */
    static final int FACEBOOK_RESULT_SUCCESS    = 0;
    static final int FACEBOOK_RESULT_FAIL		= 1;
    static final int FACEBOOK_RESULT_CANCEL		= 2;
    private static final int FACEBOOK_RESULT_INCOMPLETE	= 3;


    void facebookShareLinkDialog( String strCaption, String strDescription, String strLink, String strPicture )
    {
        // Without a valid token no dialog opens; FAIL is reported to native code at once.
        if ( !facebookIsConnected() )
        {
            facebookDialogCompleted( FACEBOOK_RESULT_FAIL );
            return;
        }

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        builder.setContentTitle( strCaption );
        builder.setContentDescription( strDescription );
        builder.setContentUrl( Uri.parse( strLink ) );
        builder.setImageUrl( Uri.parse( strPicture ) );

        ShareLinkContent content = builder.build();

        ShareDialog shareDialog = new ShareDialog( this );
        // The callback is registered for each dialog and fires only when onActivityResult forwards
        // the result.
        shareDialog.registerCallback( m_CallbackManager, new ShareCallback( this ) );
        shareDialog.show( content );
    }

    @SuppressWarnings("UnusedParameters")
    void facebookInit( String strAppId, String strAppSecret )
    {
        // Both arguments are ignored, so this behaves exactly like facebookLogin.
        if ( !facebookIsConnected() )
        {
            facebookOpenSession();
        }
    }

    boolean facebookIsConnected()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return ( ( accessToken != null ) && ( !accessToken.isExpired() ) );
    }

    void facebookLogin()
    {
        if ( !facebookIsConnected() )
        {
            facebookOpenSession();
        }
    }

    boolean facebookLogout()
    {
        // Returns false when there is no valid session to end.
        if ( !facebookIsConnected() ) return false;
        com.facebook.login.LoginManager.getInstance().logOut();
        return true;
    }

    void facebookOpenSession()
    {
        List< String > permissionNeeds = Arrays.asList( "public_profile" );
        // Login happens asynchronously; its result reaches the registered FacebookLoginCallback
        // through onActivityResult.
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions( this, permissionNeeds );
    }

    String facebookGetAccessToken()
    {
        // Callers get an empty string, not null, when disconnected.
        if ( !facebookIsConnected() ) return "";
        return AccessToken.getCurrentAccessToken().getToken();
    }

    void facebookRequestCurrentUserInfo()
    {
        GraphRequest request = GraphRequest.newMeRequest( AccessToken.getCurrentAccessToken(), new ProfileCallback( this ) );

        // The profile arrives later on ProfileCallback, not as a return value.
        request.executeAsync();
    }

    native void facebookSetUserInfo( String id, String name );

    boolean isOnline()
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager)getSystemService( CONNECTIVITY_SERVICE );
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // Counts as online only when a network exists, is available and is connected. Any
            // exception, such as a SecurityException from a missing network-state permission,
            // yields false.
            return ( ( netInfo != null ) && netInfo.isAvailable() && netInfo.isConnected() );
        }
        catch( Exception ex )
        {
            Log.v( "connectivity", ex.toString() );
            return false;
        }
    }

    native void facebookLoginCompleted( int nResult );
    native void facebookDialogCompleted( int nResult );


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The SDK must be initialised before the CallbackManager and LoginManager are used.
        FacebookSdk.sdkInitialize( getApplicationContext() );
        m_CallbackManager = CallbackManager.Factory.create();

        com.facebook.login.LoginManager.getInstance().registerCallback( m_CallbackManager, new FacebookLoginCallback( this ) );
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // Without this forwarding, login and share callbacks would never run.
        m_CallbackManager.onActivityResult( requestCode, resultCode, data );
    }
}
