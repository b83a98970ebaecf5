/*
 * Supplies a handler for RxJava retryWhen or repeatWhen that answers each notification with a
 * one-item signal delayed by the given milliseconds, or with an error once the retry limit is
 * reached.
 */
package com.renrero.next.live.base.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public final class RetryWithFixedDelay implements Function<Observable<Object>, ObservableSource<?>> {
    int retryCount;
    int delayMillis;
    int maxRetries;

    public RetryWithFixedDelay(int delayMillis) {
        this(delayMillis, -1);
    }

    private RetryWithFixedDelay(int delayMillis, int maxRetries) {
        retryCount = 0;
        this.maxRetries = -1;
        this.delayMillis = delayMillis;
    }

    @Override
    public final ObservableSource<?> apply(Observable<Object> o) throws Exception {
        // A notification may be of any type: repeatWhen's are completions, not Throwables.
        return o.flatMap(new Function<Object, ObservableSource<?>>() {
            @Override
            public final ObservableSource<?> apply(Object o) throws Exception {
                // The check matches RetryWithDelay's, but on exhaustion a new empty Throwable is
                // emitted, because the notification need not be an error itself. maxRetries is -1
                // here too, so that branch is not taken.
                return retryCount++ >= maxRetries && maxRetries >= 0 ? Observable.error(new Throwable()) : Observable.just(new Object()).delay(delayMillis, TimeUnit.MILLISECONDS);
            }
        });
    }

}
