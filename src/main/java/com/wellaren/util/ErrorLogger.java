package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {

    private static final String TAG = "wellaren";

    private ErrorLogger() {
    }

    /**
     * Writes the error and its stack trace to the Android log.
     */
    public static void log(Throwable error) {
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
