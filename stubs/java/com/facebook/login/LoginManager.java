/* Stand-in for the Facebook SDK's LoginManager: a plain sign-in stand-in. A login signs in the account whose
 * token a test's own call set with setSignInToken; without one the user cancels. The outcome reaches the
 * registered callback through the callback manager, on the main thread, as an activity result would. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager
{
    private static final int LOGIN_REQUEST_CODE = 0xface;
    private static final LoginManager s_Instance = new LoginManager();

    private AccessToken m_SignInToken;
    private CallbackManager m_CallbackManager;

    public static LoginManager getInstance()
    {
        return s_Instance;
    }

    /** The account that the next logins sign in; null: the user cancels. */
    public synchronized void setSignInToken( AccessToken token )
    {
        m_SignInToken = token;
    }

    public synchronized void registerCallback( CallbackManager callbackManager, final FacebookCallback< LoginResult > callback )
    {
        m_CallbackManager = callbackManager;
        ( (CallbackManager.Impl)callbackManager ).registerCallback( LOGIN_REQUEST_CODE, ( resultCode, data ) ->
        {
            AccessToken token;
            synchronized( LoginManager.this ) { token = m_SignInToken; }
            if ( resultCode != Activity.RESULT_OK || token == null )
            {
                callback.onCancel();
                return;
            }
            AccessToken.setCurrentAccessToken( token );
            // The SDK's LoginResult carries the granted token and permissions. Here it is empty,
            // and the token is only made current.
            callback.onSuccess( new LoginResult() );
        } );
    }

    public synchronized void logInWithReadPermissions( Activity activity, Collection< String > permissions )
    {
        final CallbackManager callbackManager = m_CallbackManager;
        final int resultCode = ( m_SignInToken != null ) ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        if ( callbackManager == null ) return;
        new Handler( Looper.getMainLooper() ).post( () -> callbackManager.onActivityResult( LOGIN_REQUEST_CODE, resultCode, null ) );
    }

    public void logOut()
    {
        // The SDK's logOut also clears the current profile. This stub clears only the token.
        AccessToken.setCurrentAccessToken( null );
    }
}
