/*
 * Tests A3LMessaging's choice of push platform by device manufacturer, and how RemoteMessage reads
 * intents by their platform type extra. The init helper runs A3LMessaging.init, idles the main
 * looper and returns what the callback received: a token or an exception string.
 */
package com.g5e.xpromo.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.amazon.device.messaging.ADM;
import com.g5e.xpromo.messaging.exception.InvalidConfigException;
import com.g5e.xpromo.messaging.registration.OnInitCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class A3LMessagingTest {
	/**
	 * Extra key naming the platform a RemoteMessage intent came from.
	 */
	static final String TYPE = "MESSAGE_PLATFORM_TYPE";

	static List<String> init(Context context) {
		List<String> tokens = new ArrayList<>();
		A3LMessaging.init(context, new OnInitCallback() {
			public void onReady(String token) { tokens.add(token); }
			public void onError(Exception e) { tokens.add(e.toString()); }
		});
		shadowOf(Looper.getMainLooper()).idle();
		return tokens;
	}

	@Test
	public void amazonDevicesRegisterWithAdmWhichHasNoTopics() {
		Context app = RuntimeEnvironment.getApplication();
		// An Amazon manufacturer makes init pick ADM. Its registration id is both the callback
		// token and the result of getToken, and subscribing to a topic fails under ADM.
		ShadowBuild.setManufacturer("Amazon");
		try {
			List<String> tokens = init(app);
			assertEquals("ADM", A3LMessaging.getCurrentPlatform(app));
			String id = new ADM(app).getRegistrationId();
			assertEquals(List.of(id), tokens);
			assertEquals(id, A3LMessaging.getToken().getResult());
			assertFalse(A3LMessaging.subscribeToTopic("cases").isSuccessful());
		} finally {
			// Resets the manufacturer and runs init again, so that A3LMessaging picks its platform
			// under the default manufacturer.
			ShadowBuild.setManufacturer("Google");
			init(app);
		}
	}

	@Test
	public void remoteMessageIsReadByItsPlatformType() {
		Bundle fcm = new Bundle();
		fcm.putString("google.message_id", "1");
		fcm.putString("gcm.n.title", "FCM title");
		fcm.putString("g5_msg", "{}");
		RemoteMessage fromFcm = RemoteMessage.createRemoteMessage(new Intent().putExtra(TYPE, "FCM_REMOTE_MESSAGE")
			.putExtra("ORIGINAL_FCM_REMOTE_MESSAGE", new com.google.firebase.messaging.RemoteMessage(fcm)));
		// Keys with the google. and gcm.n. prefixes are left out of getData, while gcm.n.title
		// becomes the notification title.
		assertEquals(Map.of("g5_msg", "{}"), fromFcm.getData());
		assertEquals("FCM title", fromFcm.getNotification().getTitle());

		RemoteMessage fromAdm = RemoteMessage.createRemoteMessage(new Intent().putExtra(TYPE, "ADM_REMOTE_MESSAGE")
			.putExtra("a3l.notification.title", "ADM title").putExtra("g5_msg", "{}"));
		assertEquals("{}", fromAdm.getData().get("g5_msg"));
		assertEquals("ADM title", fromAdm.getNotification().getTitle());

		// A type other than the two known ones throws InvalidConfigException.
		assertThrows(InvalidConfigException.class, () -> RemoteMessage.createRemoteMessage(new Intent().putExtra(TYPE, "GCM")));
	}
}
