/*
 * Checks that a native download resumes a file that already holds part of the body by sending a
 * Range header, rewrites the file when reset is asked or the server ignores the range, and ends
 * with an error for a missing path. A local HTTP server on an ephemeral port records every Range
 * header into a shared list. The download helper seeds the target file, starts the download and
 * blocks until the engine logs its end line, then checks the error code.
 */
package com.g5e;

import static com.g5e.KDNativeContextTest.*;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 10: kdCreateDownload and kdQueryDownload against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class KDNativeDownloadTest {
	/**
	 * Ten bytes, so resuming at offset n sends the remaining 10 - n bytes; for example, "bytes=4-"
	 * yields "456789".
	 */
	private static final byte[] BODY = "0123456789".getBytes();
	/**
	 * Copy-on-write because the handler appends on the server's thread while the test reads the
	 * list on its own thread.
	 */
	private final List<String> ranges = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private String base;
	private File file;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /f serves the requested range, /whole ignores it, anything else is missing.
		server.createContext("/", exchange -> {
			String range = exchange.getRequestHeaders().getFirst("Range");
			ranges.add(String.valueOf(range));
			String path = exchange.getRequestURI().getPath();
			// The offset is the header with every non-digit stripped, so "bytes=4-" parses as 4.
			// Only /f honours it, which makes /whole always answer with the full body.
			int from = range == null || !path.equals("/f") ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
			if (path.equals("/f") || path.equals("/whole")) {
				// Status 206 is sent only for a nonzero offset; the length sent is the count of
				// bytes left after it.
				exchange.sendResponseHeaders(from > 0 ? 206 : 200, BODY.length - from);
				exchange.getResponseBody().write(BODY, from, BODY.length - from);
			}
			else
				exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		file = File.createTempFile("kdd", ".bin");
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private KDNativeDownload download(KDNativeContext c, String path, String held, boolean reset, int error) throws Exception {
		// The held text is written first so the download finds that many bytes already on disk.
		Files.writeString(file.toPath(), held);
		var d = c.kdCreateDownload(base + path, file.getPath(), reset);
		// await returns once this exact line, with the download's id and the expected error,
		// reaches the engine log, so the error check runs after the end.
		await("nativeOnDownloadEnd " + d.getId() + " " + error);
		assertEquals(error, d.getError());
		return d;
	}

	@Test
	public void downloadResumesWhatThePathHoldsAndTellsItsEnd() throws Exception {
		var c = context(controller().get());
		var d = download(c, "/f", "0123", false, 0);
		assertEquals(List.of("bytes=4-"), ranges);
		assertEquals("0123456789", Files.readString(file.toPath()));
		assertEquals(10, d.getProgress());
		assertEquals(10, d.getSize());
		assertSame(d, c.kdQueryDownload(d.getId()));
	}

	@Test
	public void resetOrAnIgnoredRangeRewritesTheFileAndAnHttpErrorFails() throws Exception {
		var c = context(controller().get());
		download(c, "/f", "xxxxxx", true, 0);
		assertEquals("0123456789", Files.readString(file.toPath()));
		download(c, "/whole", "xxxxxx", false, 0);
		assertEquals("0123456789", Files.readString(file.toPath()));
		// "null" is String.valueOf of an absent header, so the reset download sent no Range.
		// /whole was asked for bytes=6- after the six held bytes, yet the file was still rewritten
		// whole.
		assertEquals(List.of("null", "bytes=6-"), ranges);
		download(c, "/missing", "", false, KDNativeDownload.KD_EIO);
	}
}
