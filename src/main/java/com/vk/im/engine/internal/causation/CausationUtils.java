package com.vk.im.engine.internal.causation;

import java.util.Arrays;

/**
 * The parts of a causation: the class of what caused the work, a throwable holding where it was asked for, and the
 * thread it was asked on
 */
final class CausationUtils {

    private CausationUtils() {
    }

    static Class<?> classOf(Object object) {
        return object != null ? object.getClass() : Void.class;
    }

    /**
     * A throwable with the message whose stack holds the caller's last frames, at most length of them
     */
    static Throwable createThrowable(String message, int length) {
        final Throwable throwable = new Throwable(message);
        final StackTraceElement[] stack = throwable.getStackTrace();
        // The first two frames are this method and CausationFactory.of
        final int from = Math.min(2, stack.length);
        throwable.setStackTrace(Arrays.copyOfRange(stack, from, Math.min(stack.length, from + length)));
        return throwable;
    }

    static String currentMessage() {
        return "on " + Thread.currentThread().getName();
    }
}
