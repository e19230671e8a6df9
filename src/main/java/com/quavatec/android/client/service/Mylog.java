/*
 * Wraps android.util.Log behind a global DEBUG switch and a per-call flag. The info, warning and
 * debug methods log only when both are true.
 */
package com.quavatec.android.client.service;

import android.util.Log;

public final class Mylog {
    private static boolean DEBUG = true;

    public static void i(String TAG, String MSG, boolean DEBUG2) {
        if (DEBUG && DEBUG2) {
            Log.i(TAG, MSG);
        }
    }

    /**
     * Checks only the global switch. The DEBUG2 argument has no effect here.
     */
    public static void e(String TAG, String MSG, boolean DEBUG2) {
        if (DEBUG) {
            Log.e(TAG, MSG);
        }
    }

    @SuppressWarnings("unused")
    private static void w(String TAG, String MSG, boolean DEBUG2) {
        if (DEBUG && DEBUG2) {
            Log.w(TAG, MSG);
        }
    }

    public static void d(String TAG, String MSG, boolean DEBUG2) {
        if (DEBUG && DEBUG2) {
            Log.d(TAG, MSG);
        }
    }

}
