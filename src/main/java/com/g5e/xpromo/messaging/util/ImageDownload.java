/*
 * Fetches and decodes one image URL into a Bitmap on an executor the caller supplies, and reports
 * the outcome through a task. create checks the URL, start submits the work, getTask exposes the
 * result, and close cancels the running work and drops the HTTP connection.
 */
package com.g5e.xpromo.messaging.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.g5e.xpromo.tasks.Task;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Downloads one image of a notification on an executor.
 */
public class ImageDownload implements Closeable {
    private static final String TAG = "ImageDownload";

    private final URL url;
    private final Task<Bitmap> task = new Task<>();
    /**
     * Volatile because close can run on another thread than the one running download.
     */
    private volatile Future<?> future;
    private volatile URLConnection connection;

    private ImageDownload(URL url) {
        this.url = url;
    }

    /**
     * @return a download of the URL, or null when there is no valid URL
     */
    public static ImageDownload create(String url) {
        // Null, empty or malformed URLs give null instead of an object, so callers must check
        // before calling start.
        if (TextUtils.isEmpty(url))
            return null;
        try {
            return new ImageDownload(new URL(url));
        } catch (MalformedURLException e) {
            Log.w(TAG, "Not downloading image, bad URL: " + url);
            return null;
        }
    }

    public void start(ExecutorService executor) {
        future = executor.submit(this::download);
    }

    private void download() {
        try {
            connection = url.openConnection();
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // decodeStream returns null for data that is not an image; turning that into an
                // exception makes the task fail instead of succeeding with null.
                if (bitmap == null)
                    throw new IOException("Failed to decode image: " + url);
                task.setResult(bitmap);
            }
        } catch (Exception e) {
            task.setException(e);
        }
    }

    public Task<Bitmap> getTask() {
        return task;
    }

    /**
     * Stops a download that is still running.
     */
    @Override
    public void close() {
        if (future != null)
            future.cancel(true);
        if (connection instanceof HttpURLConnection)
            ((HttpURLConnection) connection).disconnect();
    }
}
