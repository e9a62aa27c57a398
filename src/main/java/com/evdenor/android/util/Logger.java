package com.evdenor.android.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log with the app's tag. One shared instance serves every class.
 */
public class Logger {
    private static final String TAG = "MockDraft";
    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public void info(String msg) {
        Log.i(TAG, msg);
    }

    public void warning(String msg) {
        Log.w(TAG, msg);
    }

    public void severe(String msg) {
        Log.e(TAG, msg);
    }
}
