package com.velnenor.runtimeskinning.garnishing.opengllivewallpaper.utils;

import android.util.Log;

/**
 * Wrapper class for Log calls only executing the Log method if the CAN_LOG boolean is true.
 * Saves method calls in production code.
 */
public class WPLog {

    /** Controls log output */
    public final static boolean CAN_LOG = true;

    /** Tag for logs. */
    private static final String TAG = "WPEngine";

    /**
     * Log on log level verbose.
     * @param m message to log.
     */
    public static void v(String m) {
        if (CAN_LOG) {
            Log.v(TAG, m);
        }
    }

    /**
     * Log on log level error.
     * @param m message to log.
     * @param t Throwable to log.
     */
    public static void e(String m, Exception t) {
        if (CAN_LOG) {
            Log.e(TAG, m, t);
        }
    }
}
