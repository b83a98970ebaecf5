package com.vk.im.engine.internal.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Helpers for futures
 */
public final class FutureUtils {

    private FutureUtils() {
    }

    /**
     * Waits for the future and gives its result; a failure is thrown as the exception that caused it
     */
    public static <V> V await(Future<V> future) throws Exception {
        try {
            return future.get();
        } catch (ExecutionException e) {
            final Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw e;
        }
    }
}
