/*
 * Records one failure: a throwable, a numeric code, a tag and message, the creation time, and a
 * link to an earlier Causation taken from a Causable cause object. These links form a chain, which
 * toString prints recursively.
 */
package com.vk.im.engine.internal.causation;

import com.vk.core.util.ThrowableUtils;

public final class Causation {
    private final Throwable throwable;
    private final int code;
    private final String tag;
    private final String message;
    private Causation cause;
    private final long timestamp;

    public Causation(Throwable throwable, int code, String tag, String message, Object causeObj) {
        this.throwable = throwable;
        this.code = code;
        this.tag = tag;
        this.message = message;

        // setup cause
        cause = causeObj instanceof Causable
                ? ((Causable)causeObj).getCausation()
                : null;

        // setup timestamp
        timestamp = System.currentTimeMillis();

        // Passes the cause's throwable, or null when there is no cause, to
        // ThrowableUtils.attachCause, so this step must come after cause is set.
        ThrowableUtils.attachCause(throwable, cause != null ? cause.throwable : null);
    }

    public final Causation getCause() {
        return cause;
    }

    public final Throwable getThrowable() {
        return throwable;
    }

    public final int getCode() {
        return code;
    }

    @Override
    public final String toString() {
        // Example: tag a and message b over a cause with tag c, message d and no cause of its own
        // prints a:b, then a tabbed line caused by c:d, then caused by null.
        return tag + ":" + message + "\n\tcaused by " + ((cause == null) ? "null" : cause);
    }
}
