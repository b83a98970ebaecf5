package com.vk.core.util;

import com.renrero.next.utils.L;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * Consumers for Rx subscriptions whose errors are only logged.
 */
public final class RxErrors {

    private RxErrors() {
    }

    public static Consumer<Throwable> errorLogger(final String tag) {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                L.logError(t, tag);
            }
        };
    }

    public static Consumer<Throwable> logError() {
        return errorLogger("RxErrors");
    }

    public static Consumer<Throwable> errorConsumer() {
        return logError();
    }

    /**
     * A consumer that ignores what it gets.
     */
    public static <T> Consumer<T> defaultConsumer() {
        return new Consumer<T>() {
            @Override
            public void accept(T t) {
            }
        };
    }

    /**
     * An observable of what the callable returns; what it throws goes to the subscriber's error
     * consumer.
     */
    public static <T> Observable<T> fromCallable(Callable<T> callable) {
        return Observable.fromCallable(callable);
    }
}
