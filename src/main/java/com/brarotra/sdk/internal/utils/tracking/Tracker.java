/*
 * Fires tracking pings through one process-wide instance, whose single worker thread sends them in
 * submission order.
 */
package com.brarotra.sdk.internal.utils.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.brarotra.sdk.internal.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends tracking URLs with a GET, one after another on a background thread.
 */
public class Tracker {
    private static Tracker instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void track(final String url, final String event) {
        // Null or empty URLs are dropped without logging.
        if (TextUtils.isEmpty(url))
            return;

        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // getResponseCode sends the request and waits for the status; the body is never
                // read.
                Logger.log(String.format("track %s: %d", event, connection.getResponseCode()));
                connection.disconnect();
            } catch (Exception e) {
                // A failure is logged as a warning and does not stop later pings.
                Logger.logError(String.format("track %s failed: %s", event, e), false);
            }
        });
    }
}
