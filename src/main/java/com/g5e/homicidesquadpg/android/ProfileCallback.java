/*
 * Reads "id" and "name" from the user object returned by a Graph request and passes both to the
 * activity.
 */
package com.g5e.homicidesquadpg.android;

import com.facebook.GraphRequest;

import org.json.JSONObject;

/**
 * Hands the current user's id and name from a Graph "me" request to native code.
 */
class ProfileCallback implements GraphRequest.GraphJSONObjectCallback
{
    private final KDNativeActivityWithFacebook m_Activity;

    ProfileCallback( KDNativeActivityWithFacebook activity )
    {
        m_Activity = activity;
    }

    @Override
    public void onCompleted( JSONObject user )
    {
        // A failed request leaves the user info as it was.
        if ( user == null ) return;
        // optString yields an empty string for a missing field, so the activity always receives
        // two non-null strings.
        m_Activity.facebookSetUserInfo( user.optString( "id" ), user.optString( "name" ) );
    }
}
