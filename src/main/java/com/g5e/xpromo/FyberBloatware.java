/*
 * Bridges an ad-offer SDK to native code as an activity listener. onInitialize stores the activity
 * and builds the SDK configuration from the app id and security token. The suspend and resume
 * hooks act only when the same static check passes. onShowOffer handles only the "rewarded_video"
 * placement: availability and error callbacks just log in debug mode, while show and close events
 * go to native onOfferEvent. The purchase, report and shutdown hooks do nothing.
 */
package com.g5e.xpromo;

import android.app.Activity;
import android.util.Log;

import com.a.a.u;
import com.fyber.a_2;
import com.fyber.b_2;
import com.fyber.i.h;
import com.fyber.i.l;
import com.g5e.KDNativeContext;

class FyberBloatware implements IActivityListener
{
    static final String LOG_TAG = "FyberBloatware";

    /**
     * Event codes passed as nEvent to onOfferEvent; only SEL_onClose and SEL_onShow are sent here.
     */
    final static int SEL_onTouch = 0;
    final static int SEL_onClose = 1;
    final static int SEL_onShow = 2;
    final static int SEL_onFail = 3;

    static int lastRequestCode = 0xf1bd;

    final String m_appId;
    final String m_securityToken;
    /**
     * Gates the verbose logging in the offer callbacks.
     */
    final boolean m_isDebugMode;

    /**
     * Set by onInitialize. onResume and onShowOffer use it, so they depend on onInitialize having
     * run.
     */
    Activity m_Activity;

    FyberBloatware ( String appId, String securityToken, boolean isDebugMode )
    {
        m_appId = appId;
        m_securityToken = securityToken;
        m_isDebugMode = isDebugMode;
    }

    @Override
    public void onInitialize ( Activity activity )
    {
        m_Activity = activity;

        // The configuration chain takes the app id and activity, then the security token.
        b_2 cfgBuilder = a_2.a( m_appId, m_Activity )
                .b( m_securityToken ).b();

        cfgBuilder.a( false );
        cfgBuilder.b( false );
    }

    @Override
    public void onReport ( long requestCode, String str1, String str2, String[] sa )
    {
    }

    @Override
    public void onSuspend()
    {
        if ( u.b() )
        {
            u.d();
        }
    }

    @Override
    public void onResume()
    {
        if ( u.b() )
        {
            // Resume passes the stored activity on; suspend passes nothing.
            u.a( m_Activity );
        }
    }

    @Override
    public void onPurchase ( Object o, String s, int i, String s2 )
    {
    }

    @Override
    public void onShutdown()
    {
    }

    static native KDNativeContext kdActivityNativeContext();

    native void onOfferEvent (
            int nEvent,
            String placementId,
            String jsMsg );

    @Override
    public void onShowOffer( final String placementId )
    {
        // Any other placement id is silently ignored.
        if( "rewarded_video".equals( placementId ) )
        {
            // These callbacks only log and change no state.
            OfferRequest offerRequest = new OfferRequest() {
                @Override
                public void onAdAvailable( String message )
                {
                    if( m_isDebugMode )
                    {
                        Log.v( LOG_TAG, "onAdAvailable " + placementId + " " + message );
                    }
                }

                @Override
                public void onAdNotAvailable( String message )
                {
                    if( m_isDebugMode )
                    {
                        Log.v( LOG_TAG, "onAdNotAvailable " + placementId + " " + message );
                    }
                }

                @Override
                public void onRequestError( String message, String error )
                {
                    if( m_isDebugMode )
                    {
                        Log.v( LOG_TAG, "onRequestError " + placementId + " " + message + " " + error );
                    }
                }
            };

            // Banner touches and aborts are dropped; errors are only logged in debug mode.
            l listener = l.a( new IOfferListener()
            {
                @Override
                public void onBannerTouched ( String s ) {}

                @Override
                public void onAborted ( String s ) {}

                @Override
                public void onError ( String advertiserId, String offerType, String error )
                {
                    if( m_isDebugMode )
                    {
                        Log.v( LOG_TAG, "onError " + placementId + " " + advertiserId + " " + offerType + " " + error );
                    }
                }

                @Override
                public void onClose ( String advertiserId, String offerId, String offerType )
                {
                    // The native placementId argument receives the advertiser id. offerId and
                    // offerType are joined with a newline, so "42" and "video" become "42\nvideo".
                    onOfferEvent( SEL_onClose, advertiserId, offerId + "\n" + offerType );
                }

                @Override
                public void onShow ( String advertiserId, String offerId, String offerType )
                {
                    onOfferEvent( SEL_onShow, advertiserId, offerId + "\n" + offerType );
                }
            } );

            // Chains the request, the wrapped listener and the stored activity to start the offer.
            h.a( offerRequest ).a( listener ).a( m_Activity );
        }
    }
}
