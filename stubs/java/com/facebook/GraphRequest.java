/* Stand-in for the Facebook SDK's GraphRequest: the "me" request answers, on the main thread, with the id and
 * name of the account that the token signs in, or with no user when the token is missing or expired. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest
{
    /**
     * The Facebook SDK's callback also receives a GraphResponse. This one gets only the user
     * object, and executeAsync returns nothing.
     */
    public interface GraphJSONObjectCallback
    {
        /** user is null when the request failed. */
        void onCompleted( JSONObject user );
    }

    private final AccessToken m_Token;
    private final GraphJSONObjectCallback m_Callback;

    private GraphRequest( AccessToken token, GraphJSONObjectCallback callback )
    {
        m_Token = token;
        m_Callback = callback;
    }

    public static GraphRequest newMeRequest( AccessToken token, GraphJSONObjectCallback callback )
    {
        return new GraphRequest( token, callback );
    }

    public void executeAsync()
    {
        new Handler( Looper.getMainLooper() ).post( () -> m_Callback.onCompleted( execute() ) );
    }

    private JSONObject execute()
    {
        if ( m_Token == null || m_Token.isExpired() ) return null;
        try
        {
            JSONObject user = new JSONObject();
            user.put( "id", m_Token.getUserId() );
            user.put( "name", m_Token.getUserName() );
            return user;
        }
        catch( JSONException e )
        {
            return null;
        }
    }
}
