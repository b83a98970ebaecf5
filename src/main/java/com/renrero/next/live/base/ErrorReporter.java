package com.renrero.next.live.base;

import android.util.Log;

/**
 * Where the live screens report an error that they otherwise let pass: the log.
 */
public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void report(Throwable e) {
        Log.w("Live", "error", e);
    }
}
