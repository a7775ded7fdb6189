/*
 * Play Store billing provider base. The constructor passes the Play Store billing bind action to a
 * native check, then reads the RSA key and subscription groups from the context config. Static
 * helpers guess a product's SKU type, check a purchase signature against a base64 X.509 RSA key,
 * and find the subscription group that holds a product. Response helpers turn BillingClient codes
 * into native error numbers and message text; some of the text comes from context strings. Close
 * shuts down the single-worker queue.
 */
package com.g5e.google;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.g5e.KDNativeError;
import com.g5e.KDNativeStore;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract class KDStoreBase implements KDNativeStore.Provider
{
	/**
	 * With zero core threads, at most one worker and an unbounded queue, submitted tasks run one
	 * at a time in submission order; the worker thread ends after one idle second.
	 */
	final ExecutorService m_WorkQueue = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
	final KDNativeStore.Context m_Context;
	/**
	 * The constructor pins this intent to the Play Store package, and its action string is what
	 * ValidateBilling receives.
	 */
	final Intent m_ServiceIntent = new Intent( "com.android.vending.billing.InAppBillingService.BIND" );

	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	private static final String KEY_FACTORY_ALGORITHM = "RSA";

	private static native boolean ValidateBilling( String serviceAction );
	/**
	 * Used when the config has no RSA_KEY entry; it must be base64 X.509 key data, because
	 * generatePublicKey decodes it that way.
	 */
	protected String m_PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAiinHQVaxfdZDARaOmKRyAqI+QOx1VMmpvD8uTf3+emI1rwp8XUVPStP3MgkN3uUD033b57OmonB7JfD8YDie9S2217wdvtGfSIihzLvtjFi5e6rYGWaiThcTmlCeeKyruXDWvdH8Kst1etvb0ZY9fWhjde1/gN+xUeVfsd8EgabBmUF7LRKjjxZ/PflC0tUW1uZ/yiubaPkwOabQGhEfckgnDF4BIPK/iFlz1r9hde7vtZgD5zUlpVTaBg6ciZ2z+mAFUHvbWu2Qtvv4Pwwatve89g5l9eL7KxZaYNCd71uAnJExzV5XY7KeFr/oEcXitfU3KsFIyymhL6R0CJ4VMwIDAQAB";

	/**
	 * Each inner list is one group of product ids from SUBS_GROUPS, kept in config order.
	 */
	final List<ArrayList<String>> m_SubscriptionGroups = new ArrayList<ArrayList<String>>();

	/**
	 * A SUBS_GROUPS entry that is not an array makes getJSONArray throw, so JSONException escapes
	 * the constructor. A null config keeps the default key and leaves the list of groups empty.
	 */
	public KDStoreBase( KDNativeStore.Context context ) throws JSONException
	{
		m_Context = context;

		// Locate Billing Implementation
		m_ServiceIntent.setPackage( "com.android.vending" );
		// Checked before any configuration is read; a false result aborts construction with error
		// 27, the same code getResponseErr gives for BILLING_UNAVAILABLE.
		if( !ValidateBilling( m_ServiceIntent.getAction() ) )
		{
			throw new KDNativeError( 27 );
		}

		// Process Configuration
		JSONObject cfg = m_Context.getConfig();
		if( cfg!=null )
		{
			m_PublicKey = cfg.optString( "RSA_KEY", m_PublicKey );

			JSONArray groups = cfg.optJSONArray( "SUBS_GROUPS" );
			if( groups!=null )
			{
				// Example: SUBS_GROUPS [["a.subscr.m","a.subscr.y"],["b.subscr"]] yields two
				// groups, holding two ids and one id.
				for( int i=0; i!=groups.length(); ++i )
				{
            		JSONArray groupIds = groups.getJSONArray( i );
	                ArrayList<String> group = new ArrayList<String>();
    	            for( int j=0; j!=groupIds.length(); ++j )
	                {
                        group.add( groupIds.getString( j ) );
            	    }

    	            // Add to Group
        	        m_SubscriptionGroups.add( group );
	            }
			}
		}
	}

	/**
	 * Substring match anywhere in the id: "coins.subscr_month" gives "subs", and "coins_100" gives
	 * "inapp". A null id throws NullPointerException.
	 */
	protected static String guessSkuType( String productId )
    {
        if( productId.contains( ".subscr" ) )
        {
            return "subs";
        }
        return "inapp";
    }

	/**
	 * Verifies that the data was signed with the given signature.
	 * @param base64PublicKey the base64-encoded public key to use for verifying.
	 * @param signedData the signed JSON string (signed, not encrypted)
	 * @param signature the signature for the data, signed with the private key
	 * @throws GeneralSecurityException if data is missing or the signature does not match
	 */
	protected static void verifyPurchase( String base64PublicKey, String signedData, String signature ) throws GeneralSecurityException
	{
		// TextUtils.isEmpty is true for null or zero length, so any missing input fails here
		// before any key or signature work.
		if( TextUtils.isEmpty( signedData ) || TextUtils.isEmpty( base64PublicKey ) || TextUtils.isEmpty( signature ) )
		{
			throw new SignatureException( "Purchase verification failed: missing data." );
		}

		PublicKey key = generatePublicKey( base64PublicKey );
		verify( key, signedData, signature );
	}

	/**
	 * Generates a PublicKey instance from a string containing the
	 * Base64-encoded public key.
	 *
	 * @param encodedPublicKey Base64-encoded public key
	 * @throws GeneralSecurityException on error
	 */
	private static PublicKey generatePublicKey( String encodedPublicKey ) throws GeneralSecurityException
	{
		// Malformed base64 makes Base64.decode throw IllegalArgumentException, not
		// GeneralSecurityException. Bytes that decode but are not an RSA X.509 key make
		// generatePublic throw InvalidKeySpecException.
		byte[] decodedKey = Base64.decode( encodedPublicKey, Base64.DEFAULT );
		KeyFactory keyFactory = KeyFactory.getInstance( KEY_FACTORY_ALGORITHM );
		return keyFactory.generatePublic( new X509EncodedKeySpec( decodedKey ) );
	}

	/**
	 * Verifies that the signature from the server matches the computed
	 * signature on the data.
	 *
	 * @param publicKey public key associated with the developer account
	 * @param signedData signed data from server
	 * @param signature server signature
	 * @throws GeneralSecurityException if the data and signature do not match
	 */
	private static void verify( PublicKey publicKey, String signedData, String signature ) throws GeneralSecurityException
	{
		Signature sig = Signature.getInstance( SIGNATURE_ALGORITHM );
		sig.initVerify( publicKey );
		// Uses the default charset, which is UTF-8 on Android; the bytes must match exactly the
		// bytes that were signed, or verification fails.
		sig.update( signedData.getBytes() );
		if( !sig.verify( Base64.decode( signature, Base64.DEFAULT ) ) )
		{
			throw new SignatureException( "Signature verification failed." );
		}
	}

	/**
	 * Maps BillingClient codes to the native error numbers KDNativeError uses; the constructor's
	 * 27 matches BILLING_UNAVAILABLE. OK maps to 0, and any code not listed passes through
	 * unchanged.
	 */
	protected int getResponseErr( int code )
	{
		switch( code )
		{
		case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:	return 31;

		case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:	return 5;

		case BillingClient.BillingResponseCode.OK:
			return 0;

		case BillingClient.BillingResponseCode.USER_CANCELED:
			return 1;

		case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
			return 36;

		case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
			return 27;

		case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
			return 24;

		case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
			return 17;

		case BillingClient.BillingResponseCode.ERROR:
			return 28;

		case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
			return 6;

		case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
			return 33;

		case BillingClient.BillingResponseCode.NETWORK_ERROR:
			return 18;

		default:
			return code;
		}
	}

	/**
	 * OK returns null, meaning no message. Four cases return context strings looked up by key, the
	 * listed rest return fixed English, and anything else reads like "Unknown error 99" for code
	 * 99.
	 */
	protected String getResponseDesc( int code )
	{
		switch( code )
		{
		case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:	return "Feature not supported";
		case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:	return "Service disconnected";
		case BillingClient.BillingResponseCode.OK:	return null;
		case BillingClient.BillingResponseCode.USER_CANCELED:	return m_Context.getString( "purchase_canceled" );
		case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:	return m_Context.getString( "service_offline" );
		case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:	return m_Context.getString( "purchase_denied" );
		case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:	return m_Context.getString( "service_unavailable" );
		case BillingClient.BillingResponseCode.DEVELOPER_ERROR:	return "Invalid arguments provided to the API";
		case BillingClient.BillingResponseCode.ERROR:	return "Fatal error during the API action";
		case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:	return "Failure to purchase since item is already owned";
		case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:	return "Failure to consume since item is not owned";
		case BillingClient.BillingResponseCode.NETWORK_ERROR:	return "Network error";
		default:	return "Unknown error " + code;
		}
	}

	/**
	 * Linear scan with equals; when an id appears in several groups, the first group wins. Returns
	 * null when no group holds the id, so callers must handle null.
	 */
	protected static ArrayList<String> findStringGroup( List<ArrayList<String>> groups, String productId )
	{
		for( ArrayList<String> group : groups )
		{
			if( group.contains( productId ) )
			{
				return group;
			}
		}
		return null;			// Not in a group!
	}

	@Override
	public void Close()
	{
		// Tasks already queued still run, but later submissions are rejected.
		m_WorkQueue.shutdown();
	}

	@Override
	public String GetTitle()
	{
		return "Play Store";
	}

	@Override
	public String GetAppLink()
	{
		// Built from the activity's package name, e.g. package com.example.game gives
		// ...details?id=com.example.game.
		return "http://play.google.com/store/apps/details?id=" + m_Context.getNative().getActivity().getPackageName();
	}

	@Override
	public void AskReview()
	{
		ReviewManager manager = ReviewManagerFactory.create( m_Context.getNative().getActivity() );
		// Asynchronous: if the request fails, nothing is shown or reported, and the result of
		// launchReviewFlow is not checked.
		manager.requestReviewFlow().addOnCompleteListener( task ->
		{
			if( task.isSuccessful() )
			{
				// We can get the ReviewInfo object
				ReviewInfo reviewInfo = task.getResult();
				manager.launchReviewFlow( m_Context.getNative().getActivity(), reviewInfo );
			}
		} );
	}
}
