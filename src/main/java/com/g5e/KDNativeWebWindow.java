/*
 * The WebView is created on the first loadUrl and reused for later loads until close destroys it,
 * after which the next loadUrl builds a new one. This object is its own WebViewClient, so page
 * events come straight here and go on to the engine with the context id.
 */
package com.g5e;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web window (kdCreateWebWindow): a WebView over the game that loads what the engine gives it and
 * tells the engine of each finished or failed page load.
 */
public class KDNativeWebWindow extends WebViewClient {
	private final Activity m_Activity;
	private final long m_ContextID;
	private WebView m_View;
	private static native void nativeOnWebWindowLoad(long contextID, String url, int error);
	KDNativeWebWindow(Context context, long contextID) {
		// Any context that is not an Activity throws ClassCastException here.
		m_Activity = (Activity)context;
		m_ContextID = contextID;
	}
	public void loadUrl(String url) {
		m_Activity.runOnUiThread(() -> {
			if (m_View == null) {
				m_View = new WebView(m_Activity);
				m_View.getSettings().setJavaScriptEnabled(true);
				m_View.setWebViewClient(this);
				KDNativeActivity.addContentView(m_Activity, m_View);
			}
			m_View.loadUrl(url);
		});
	}
	public void close() {
		m_Activity.runOnUiThread(() -> {
			if (m_View == null)
				return;
			KDNativeActivity.removeContentView(m_Activity, m_View);
			m_View.destroy();
			m_View = null;
		});
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		nativeOnWebWindowLoad(m_ContextID, url, 0);
	}
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		// Errors of subresources such as images are not reported; only main-frame failures are.
		if (request.isForMainFrame())
			nativeOnWebWindowLoad(m_ContextID, request.getUrl().toString(), KDNativeDownload.KD_EIO);
	}
	static class Query {
		/** The package that provides WebView, or null when none is found. */
		static PackageInfo getCurrentWebViewPackage(Context context) {
			// From Android 8 a public call answers; on earlier versions, an internal
			// WebViewFactory method is called by reflection.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				return WebView.getCurrentWebViewPackage();
			try {
				return (PackageInfo)Class.forName("android.webkit.WebViewFactory").getMethod("getLoadedPackageInfo").invoke(null);
			}
			catch (final Exception e) {
				return null;
			}
		}
	}
}
