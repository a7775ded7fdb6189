/* Stand-in for the Facebook SDK's AccessToken: the signed-in account's token. No account is signed in
 * unless a test's own call sets one (setCurrentAccessToken, or LoginManager.setSignInToken for a login). */
package com.facebook;

import java.util.Date;

public class AccessToken
{
    /**
     * The current token is held in memory only. The Facebook SDK also persists it across launches.
     */
    private static AccessToken s_Current;

    private final String m_Token;
    private final String m_UserId;
    private final String m_UserName;
    private final Date m_Expires;

    /** userName stands for what the Graph server knows of the account; it answers the "me" request. */
    public AccessToken( String token, String userId, String userName, Date expires )
    {
        m_Token = token;
        m_UserId = userId;
        m_UserName = userName;
        m_Expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken()
    {
        return s_Current;
    }

    public static synchronized void setCurrentAccessToken( AccessToken token )
    {
        s_Current = token;
    }

    public String getToken()
    {
        return m_Token;
    }

    public String getUserId()
    {
        return m_UserId;
    }

    String getUserName()
    {
        return m_UserName;
    }

    public boolean isExpired()
    {
        return new Date().after( m_Expires );
    }
}
