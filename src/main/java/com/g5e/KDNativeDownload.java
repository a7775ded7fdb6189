/*
 * create registers the download under a fresh id and queues run on
 * KDNativeContext.dispatchExecutor; the worker writes the volatile progress, size and error fields
 * that the engine polls. run makes one request, asks only for the remainder when the file is not
 * empty, and judges the result by comparing byte counts. Entries stay in s_Downloads after they
 * end; only cancel removes one.
 */
package com.g5e;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTTP(S) download of a URL to a file on a background thread (kdCreateDownload). Unless reset, it
 * resumes from the bytes the file already holds. The engine reads the progress and the end, and is
 * told of the end with nativeOnDownloadEnd(id, error); kdQueryDownload finds it again by its id.
 */
public class KDNativeDownload implements Runnable {
	public static final int KD_EIO = 18;
	/**
	 * Ids start at 1 and are never reused within the process; the map keys on their decimal
	 * string.
	 */
	private static final AtomicInteger s_LastId = new AtomicInteger();
	private static final Map<String, KDNativeDownload> s_Downloads = new ConcurrentHashMap<>();
	private final String m_Id = String.valueOf(s_LastId.incrementAndGet());
	private final String m_Url;
	private final File m_File;
	private final boolean m_Reset;
	private volatile long m_Done;
	private volatile long m_Size = -1;
	/** -1 while running, then 0 when complete or KD_EIO when it failed. */
	private volatile int m_Error = -1;
	private volatile boolean m_Cancelled;
	private static native void nativeOnDownloadEnd(String id, int error);
	private KDNativeDownload(String url, String path, boolean reset) {
		m_Url = url;
		m_File = new File(path);
		m_Reset = reset;
	}
	static KDNativeDownload create(KDNativeContext context, String url, String path, boolean reset) {
		final KDNativeDownload download = new KDNativeDownload(url, path, reset);
		s_Downloads.put(download.m_Id, download);
		KDNativeContext.dispatchExecutor.execute(download);
		return download;
	}
	static KDNativeDownload query(KDNativeContext context, String id) {
		return s_Downloads.get(id);
	}
	public String getId() {
		return m_Id;
	}
	/** Bytes in the file so far. */
	public long getProgress() {
		return m_Done;
	}
	/** Full length, or -1 while unknown. */
	public long getSize() {
		return m_Size;
	}
	public int getError() {
		return m_Error;
	}
	/** Stops the transfer; a cancelled download tells the engine nothing more. */
	public void cancel() {
		m_Cancelled = true;
		s_Downloads.remove(m_Id);
	}
	@Override
	public void run() {
		// Any exception, or a status other than 200, 206 or the handled 416, leaves this at
		// KD_EIO.
		int error = KD_EIO;
		HttpURLConnection connection = null;
		try {
			if (m_Reset)
				m_File.delete();
			long offset = m_File.length();
			connection = (HttpURLConnection)new URL(m_Url).openConnection();
			if (offset > 0)
				connection.setRequestProperty("Range", "bytes=" + offset + "-");
			final int code = connection.getResponseCode();
			// For example, a 5000-byte file asks for bytes=5000- of a 5000-byte resource, and
			// nothing is left to send.
			if (code == 416 && offset > 0) {
				// The file already holds the whole resource.
				m_Done = m_Size = offset;
				error = 0;
			}
			else if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
				// A server that ignores the range sends the whole resource, which replaces the file.
				if (code == HttpURLConnection.HTTP_OK)
					offset = 0;
				final long length = connection.getContentLengthLong();
				// A 206 length is only the remainder: offset 4000 plus length 6000 gives 10000; an
				// unknown length stays -1 until the end.
				m_Size = length < 0 ? -1 : offset + length;
				m_Done = offset;
				final File parent = m_File.getAbsoluteFile().getParentFile();
				if (parent != null)
					parent.mkdirs();
				// Appends only when resuming; offset 0 truncates the file.
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(m_File, offset > 0)) {
					final byte[] buffer = new byte[16384];
					// m_Done rises after each write, so the engine may see it lag by up to one 16
					// KB chunk; a cancel takes effect between reads.
					for (int n; !m_Cancelled && (n = in.read(buffer)) != -1; m_Done += n)
						out.write(buffer, 0, n);
				}
				if (m_Size < 0)
					m_Size = m_Done;
				// A short transfer, such as 9000 of 10000 bytes, gives KD_EIO; the partial file
				// stays, so a later create without reset resumes from it.
				error = m_Done == m_Size ? 0 : KD_EIO;
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		finally {
			if (connection != null)
				connection.disconnect();
		}
		// getError stays -1 for a cancelled download.
		if (m_Cancelled)
			return;
		m_Error = error;
		nativeOnDownloadEnd(m_Id, error);
	}
}
