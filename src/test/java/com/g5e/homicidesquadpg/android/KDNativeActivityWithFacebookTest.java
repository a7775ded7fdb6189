/*
 * Checks the Facebook bridge in KDNativeActivityWithFacebook. Before the activity starts, each
 * test sets the current access token and the token the login manager returns on sign-in. It then
 * calls the facebook methods and reads the engine callbacks from the KDEngine log. With a valid
 * sign-in token, init logs in, user info and sharing succeed, and logout clears the token. With
 * only an expired token, nothing counts as logged in: login reports 2, sharing reports 1 and no
 * user info is sent.
 */
package com.g5e.homicidesquadpg.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KDNativeActivityWithFacebookTest {
	static List<String> engine() {
		// Idles the main looper first, so callbacks posted there are in the log before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("KDEngine").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	static KDNativeActivityWithFacebook start(AccessToken current, AccessToken signIn) {
		// Both tokens must be set before the activity is built, because setup runs its creation.
		AccessToken.setCurrentAccessToken(current);
		LoginManager.getInstance().setSignInToken(signIn);
		return Robolectric.buildActivity(KDNativeActivityWithFacebook.class).setup().get();
	}

	@Test
	public void logsInSharesReadsUserAndLogsOut() {
		// An expiry at Long.MAX_VALUE keeps this token valid for the whole test.
		KDNativeActivityWithFacebook activity = start(null, new AccessToken("token-1", "42", "Ann", new Date(Long.MAX_VALUE)));
		activity.facebookInit("app-id", "secret");
		assertTrue(engine().contains("facebookLoginCompleted 0"));
		assertEquals("token-1", activity.facebookGetAccessToken());
		activity.facebookRequestCurrentUserInfo();
		assertTrue(engine().contains("facebookSetUserInfo 42 Ann"));
		activity.facebookShareLinkDialog("Caption", "Text", "https://example.com/", "https://example.com/a.png");
		assertTrue(engine().contains("facebookDialogCompleted 0"));
		assertTrue(activity.isOnline());
		assertTrue(activity.facebookLogout());
		// After logout the token reads as an empty string, not null.
		assertEquals("", activity.facebookGetAccessToken());
	}

	@Test
	public void withoutLiveSessionLoginCancelsShareFailsAndNothingIsReported() {
		// Expiry at Date(0) makes the current token already expired, so the activity treats it as
		// having no token.
		KDNativeActivityWithFacebook activity = start(new AccessToken("old", "42", "Ann", new Date(0)), null);
		assertEquals("", activity.facebookGetAccessToken());
		assertFalse(activity.facebookLogout());
		activity.facebookLogin();
		assertTrue(engine().contains("facebookLoginCompleted 2"));
		activity.facebookShareLinkDialog("Caption", "Text", "https://example.com/", "https://example.com/a.png");
		assertTrue(engine().contains("facebookDialogCompleted 1"));
		activity.facebookRequestCurrentUserInfo();
		assertFalse(engine().stream().anyMatch(msg -> msg.startsWith("facebookSetUserInfo")));
		// Removing the active network is what makes isOnline return false.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertFalse(activity.isOnline());
	}
}
