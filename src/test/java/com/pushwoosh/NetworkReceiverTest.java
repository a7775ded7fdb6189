/*
 * Before each test, a loopback HTTP server starts and records every request as its path, a space
 * and its UTF-8 body, then answers 200 with no body. broadcastAndWait points
 * RequestManager.SERVER_PROPERTY at a chosen port and sends a connectivity broadcast. The first
 * test runs it three times: with no active network, with a network but a port nothing listens on,
 * and with a network and the live server. The second test calls NetworkReceiver.onRequestResult
 * directly with two kinds of failure and checks what store.a() still holds.
 */
package com.pushwoosh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pushwoosh.function.Result;
import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.RequestManager;
import com.pushwoosh.internal.network.a;
import com.pushwoosh.internal.network.b;
import com.pushwoosh.internal.network.h;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {
	/**
	 * Synchronized because the server's handler thread adds entries while the test thread reads
	 * them; an entry looks like /setTags {"tags":{}}.
	 */
	private final Set<String> received = Collections.synchronizedSet(new TreeSet<>());
	private HttpServer server;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, which the tests read back through
		// getAddress().getPort().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			received.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Clearing the property keeps a later test from inheriting this server's address.
		server.stop(0);
		System.clearProperty(RequestManager.SERVER_PROPERTY);
	}

	// Broadcasts a connectivity change to the manifest's receivers, then waits until the request
	// manager has handled every request sent before a last one of its own.
	private void broadcastAndWait(int port) throws InterruptedException {
		System.setProperty(RequestManager.SERVER_PROPERTY, "http://127.0.0.1:" + port);
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the queued broadcast, so the receiver has acted before the marker request is sent.
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch done = new CountDownLatch(1);
		NetworkModule.getRequestManager().sendRequest(new a("last", "last", "{}"), result -> done.countDown());
		assertTrue(done.await(30, TimeUnit.SECONDS));
		// Drops the marker so that only other requests remain; in the no-network phase, received
		// then ends empty.
		received.remove("/last {}");
	}

	@Test
	public void connectivityResendsStoredRequestsWhenConnectedAndReachable() throws Exception {
		h store = com.pushwoosh.a.y.d();
		store.put(new a("1", "registerDevice", "{\"hwid\":\"x\"}"));
		store.put(new a("2", "setTags", "{\"tags\":{}}"));
		ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		ShadowConnectivityManager connectivity = shadowOf(manager);
		NetworkInfo network = manager.getActiveNetworkInfo();

		connectivity.setActiveNetworkInfo(null);
		broadcastAndWait(server.getAddress().getPort());
		assertTrue(received.isEmpty());
		assertEquals(2, store.a().size());

		connectivity.setActiveNetworkInfo(network);
		int closedPort;
		// Opens a socket and closes it at once to get a port nothing listens on, so the network is
		// up but connections are refused; store.a() must still hold both entries.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		broadcastAndWait(closedPort);
		assertEquals(2, store.a().size());

		broadcastAndWait(server.getAddress().getPort());
		assertEquals(Set.of("/registerDevice {\"hwid\":\"x\"}", "/setTags {\"tags\":{}}"), received);
		assertTrue(store.a().isEmpty());
	}

	@Test
	public void onlyANetworkErrorKeepsARequestStored() {
		h store = com.pushwoosh.a.y.d();
		a request = new a("3", "applicationOpen", "{}");
		store.put(request);
		// Result.failure of a b must leave one entry in store.a(); a failure with a plain
		// IOException must leave none.
		NetworkReceiver.onRequestResult(store, request, Result.failure(new b("unreachable", null)));
		assertEquals(1, store.a().size());
		NetworkReceiver.onRequestResult(store, request, Result.failure(new IOException("answered 500")));
		assertTrue(store.a().isEmpty());
	}
}
