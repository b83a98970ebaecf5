/*
 * Stand-in for the logger of the calls engine's native library (a bundled library no registry
 * serves): writes to the Android log.
 */
package org.support.logging;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
