package com.brarotra.sdk.internal.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "BraroTra";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * Logs as an error when error is true, otherwise as a warning.
     */
    public static void logError(String message, boolean error) {
        Log.println(error ? Log.ERROR : Log.WARN, TAG, String.valueOf(message));
    }
}
