/*
 * Launcher activity: loading the class loads the RMS native library, and onCreate tags the user in
 * Firebase Analytics before running the base setup.
 */
package com.g5e.homicidesquadpg.android;

import android.os.Bundle;

import com.g5e.Ads;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends MainActivityBase
{
	private FirebaseAnalytics m_firebaseAnalytics;
	private final String STATUS_INSTALLED = "installed";
	private final String ANALYTICS_USER_PROP = "app_type";
	private final String TAG = "MainActivity";

	static
	{
		System.loadLibrary( "RMS" );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		m_firebaseAnalytics = FirebaseAnalytics.getInstance( this );
		m_firebaseAnalytics.setUserProperty( ANALYTICS_USER_PROP, STATUS_INSTALLED );

		super.onCreate( savedInstanceState );

		// Runs after super.onCreate, so ads are created only once the base setup and FMOD are
		// ready.
		Ads.Create( this );
	}

}
