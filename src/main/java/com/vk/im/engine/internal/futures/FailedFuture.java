/*
 * A Future that is already complete with a failure. It reports done and cannot be cancelled. Each
 * get throws the same ExecutionException wrapping the constructor's exception, without blocking
 * and regardless of any timeout.
 */
package com.vk.im.engine.internal.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class FailedFuture<V> implements Future<V> {

    private final ExecutionException exception;

    public FailedFuture(Exception exception) {
        this.exception = new ExecutionException(exception);
    }

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Returns false because the outcome is already settled.
        return false;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final boolean isDone() {
        return true;
    }

    @Override
    public final V get() throws InterruptedException, ExecutionException {
        throw exception;
    }

    @Override
    public final V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        throw exception;
    }
}
