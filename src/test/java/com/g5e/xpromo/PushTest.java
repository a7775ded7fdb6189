/*
 * Exercises push messaging end to end under Robolectric. The PushNotificationInit provider starts
 * messaging and creates the passive channel, and MainActivity together with a
 * PushNotificationService plays the running game. Messages enter through the app's resolved FCM
 * service or through ADM broadcasts. Outcomes are read from posted notifications and from messages
 * logged under the KDEngine and xpromo tags. A local HTTP server supplies notification images, and
 * the keyguard's restricted-input mode decides whether a message is drawn as a notification or
 * handed to the engine.
 */
package com.g5e.xpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.g5e.KDNativeActivity;
import com.g5e.KDNativeContext;
import com.g5e.homicidesquadpg.android.MainActivity;
import com.g5e.xpromo.messaging.A3LMessaging;
import com.g5e.xpromo.messaging.ADM.ADMMessageHandler;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	final Context app = RuntimeEnvironment.getApplication();
	final NotificationManager notifications = app.getSystemService(NotificationManager.class);

	static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	static void idle() {
		// Runs the tasks queued on the main looper that are due now without moving its clock, so
		// delayed tasks stay pending until idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static KDNativeContext nativeContext(KDNativeActivity activity) throws Exception {
		// The activity holds its context in a private field, which is read by reflection so that
		// services are bound to the same engine.
		Field field = KDNativeActivity.class.getDeclaredField("m_NativeContext");
		field.setAccessible(true);
		return (KDNativeContext)field.get(activity);
	}

	// Messaging starts with the process (its provider), and finds the app's receiver.
	@Before
	public void startMessaging() {
		Robolectric.setupContentProvider(PushNotificationInit.class);
		idle();
	}

	// The game runs: MainActivity loads the engine, which starts its push service.
	static PushNotificationService runGame(ActivityController<MainActivity> controller) throws Exception {
		// The service is built on the activity's own native context. Tests call onShutdown in
		// finally, and serviceHandsToken shows that messages stop reaching the engine once it has
		// run.
		PushNotificationService service = new PushNotificationService(nativeContext(controller.get()));
		service.onInitialize(controller.get());
		idle();
		return service;
	}

	// Starts the app's messaging service with the intent, as FCM does.
	void startService(Intent intent) throws Exception {
		// Resolves whichever service the manifest registers for the messaging event, so the app's
		// real class runs. It is given start id 1 with no flags.
		ResolveInfo info = app.getPackageManager().resolveService(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
		Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), intent).create().startCommand(0, 1);
		idle();
	}

	// A message from FCM, with a large icon from the given URL.
	void deliver(String largeIcon, String image) throws Exception {
		// With no large icon the g5_msg payload is just {}, which is how tests send a message that
		// carries no image.
		startService(new Intent("com.google.firebase.MESSAGING_EVENT")
			.putExtra("g5_msg", largeIcon == null ? "{}" : "{\"large_icon\":\"" + largeIcon + "\"}")
			.putExtra("a3l.notification.title", "New case").putExtra("a3l.notification.image", image)
			.putExtra("a3l.notification.channel_id", "cases"));
	}

	Notification awaitNotification() throws InterruptedException {
		// Posting waits on image downloads from the local server, so this polls up to 200 times at
		// 25 ms, about 5 seconds, and idles the looper on each pass. get(0) then fails the test if
		// nothing was posted.
		for (int i = 0; i < 200 && shadowOf(notifications).getAllNotifications().isEmpty(); i++) {
			Thread.sleep(25);
			idle();
		}
		return shadowOf(notifications).getAllNotifications().get(0);
	}

	// Serves a PNG on /icon.png and /big.png; /slow answers only once the latch opens.
	static HttpServer serve(CountDownLatch slow) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Every path returns the same 8x8 PNG. Port 0 lets the system pick a free port, which is
		// read back through getAddress.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A request for /slow blocks up to 10 seconds on the latch, so the image is still
			// outstanding while the test advances the looper.
			if (exchange.getRequestURI().getPath().equals("/slow"))
				try { slow.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		return server;
	}

	@Test
	public void startCreatesChannelRegistersAndSubscribes() throws Exception {
		// The provider started in startMessaging has already created g5_passive with low
		// importance and chosen FCM.
		assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("g5_passive").getImportance());
		assertEquals("FCM", A3LMessaging.getCurrentPlatform(app));
		String token = FirebaseMessaging.getInstance().getToken().getResult();
		assertTrue(log("xpromo").contains("Registration token: " + token));
		assertTrue(A3LMessaging.subscribeToTopic("cases").isSuccessful());
		assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("cases"));
		A3LMessaging.unsubscribeFromTopic("cases");
		assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("cases"));
		startService(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-2"));
		assertTrue(log("xpromo").contains("Registration token: fcm-2"));
	}

	@Test
	public void backgroundMessageIsShownWithItsImagesElseGoesToEngine() throws Exception {
		PushNotificationService engine = runGame(Robolectric.buildActivity(MainActivity.class).setup());
		// With restricted input mode on, a message with a large icon is drawn as a notification.
		// The later steps show that without an icon, or with the mode off, the message goes to the
		// engine instead.
		shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		notifications.createNotificationChannel(new NotificationChannel("cases", "Cases", NotificationManager.IMPORTANCE_HIGH));
		HttpServer server = serve(new CountDownLatch(0));
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			deliver(url + "/icon.png", url + "/big.png");
			Notification shown = awaitNotification();
			assertEquals("New case", shown.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("cases", shown.getChannelId());
			assertNotNull(shown.getLargeIcon());
			assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));

			deliver(null, null);
			idle();
			assertTrue(log("KDEngine").contains("gotPushMessage {} true"));
			shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);
			deliver(url + "/icon.png", null);
			idle();
			assertTrue(log("KDEngine").contains("gotPushMessage {\"large_icon\":\"" + url + "/icon.png\"} true"));
			// Only the first delivery posted a notification; the other two were passed to the
			// engine with the true flag.
			assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		} finally {
			engine.onShutdown();
			server.stop(0);
		}
	}

	@Test
	public void pushWithoutEngineReachesNoNativeCode() throws Exception {
		deliver(null, null);
		// runGame is not called here, so no service holds the engine and nothing reaches native
		// code.
		assertFalse(log("KDEngine").contains("gotPushMessage {} true"));
	}

	@Test
	public void admHandlerDeliversMessagesAndRegistrationToReceiver() throws Exception {
		PushNotificationService engine = runGame(Robolectric.buildActivity(MainActivity.class).setup());
		try {
			for (Intent adm : new Intent[] { new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("g5_msg", "{\"case\":2}"),
					new Intent("com.amazon.device.messaging.intent.REGISTRATION").putExtra("registration_id", "adm-1") }) {
				// The broadcast names the package as both target and category so that the app's
				// ADM receiver matches it. The receiver starts a service, which the test then runs
				// as ADMMessageHandler.
				app.sendBroadcast(adm.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
				idle();
				Intent started = shadowOf((Application)app).getNextStartedService();
				Robolectric.buildService(ADMMessageHandler.class, started).create().startCommand(0, 1);
				idle();
			}
			assertTrue(log("KDEngine").contains("gotPushMessage {\"case\":2} true"));
			assertTrue(log("xpromo").contains("Registration token: adm-1"));
		} finally {
			engine.onShutdown();
		}
	}

	@Test
	public void imageThatTimesOutLeavesNotificationWithoutIt() throws Exception {
		shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
		CountDownLatch slow = new CountDownLatch(1);
		HttpServer server = serve(slow);
		try {
			deliver("http://127.0.0.1:" + server.getAddress().getPort() + "/slow", null);
			idle();
			assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
			// Moving the main looper clock 60 seconds ahead lets the pending step fire, so the
			// notification is posted while the icon is still being fetched, and it has no large
			// icon.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
			Notification shown = awaitNotification();
			assertNull(shown.getLargeIcon());
		} finally {
			// Opens the latch so that the server thread blocked on /slow can finish before stop.
			slow.countDown();
			server.stop(0);
		}
	}

	@Test
	public void serviceHandsTokenAndMessagesToEngine() throws Exception {
		// Because the launch mode is singleTask, later intents arrive through newIntent on the
		// same activity, and the following steps rely on this.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), 0).launchMode);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("g5_msg", "launch")).setup();
		PushNotificationService service = runGame(controller);
		controller.newIntent(new Intent().putExtra("g5_msg", "next"));
		service.onShutdown();
		controller.newIntent(new Intent().putExtra("g5_msg", "late"));
		List<String> engine = log("KDEngine");
		assertTrue(engine.contains("gotRegistrationToken " + FirebaseMessaging.getInstance().getToken().getResult()));
		// The launch intent's g5_msg is passed with false and later ones with true. After
		// onShutdown, a further intent is not passed on at all.
		assertTrue(engine.contains("gotPushMessage launch false"));
		assertTrue(engine.contains("gotPushMessage next true"));
		assertFalse(engine.contains("gotPushMessage late true"));
	}

	@Test
	public void urlHandlerHandsLaunchAndNewUrlsToEngine() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
			new Intent(Intent.ACTION_VIEW, Uri.parse("hsquad://case/1"))).setup();
		// The handler passes on the launch intent's URI when it is initialised, and each later
		// view intent's URI through newIntent.
		new URLHandler(nativeContext(controller.get())).onInitialize(controller.get());
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hsquad://case/2")));
		List<String> engine = log("KDEngine");
		assertTrue(engine.contains("handleOpenURL hsquad://case/1"));
		assertTrue(engine.contains("handleOpenURL hsquad://case/2"));
	}
}
