package com.vk.core.util;

/**
 * Helpers for throwables
 */
public final class ThrowableUtils {

    private ThrowableUtils() {
    }

    /**
     * Errors the program should not try to recover from
     */
    public static boolean isFatal(Throwable t) {
        return t instanceof VirtualMachineError || t instanceof ThreadDeath || t instanceof LinkageError;
    }

    /**
     * Puts cause at the end of the cause chain of throwable, unless it is already in that chain
     * or the chain's last throwable has its cause set already.
     */
    public static void attachCause(Throwable throwable, Throwable cause) {
        if (throwable == null || cause == null) {
            return;
        }
        Throwable last = throwable;
        while (true) {
            if (last == cause) {
                return;
            }
            final Throwable next = last.getCause();
            if (next == null || next == last) {
                break;
            }
            last = next;
        }
        for (Throwable c = cause; c != null; c = c.getCause() == c ? null : c.getCause()) {
            if (c == throwable) {
                return;
            }
        }
        try {
            last.initCause(cause);
        } catch (IllegalStateException | IllegalArgumentException ignored) {
            // the cause was set when the throwable was made
        }
    }
}
