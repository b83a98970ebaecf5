/*
 * Supplies the handler for RxJava retryWhen. Each upstream error becomes a one-item signal delayed
 * by a fixed time, which makes retryWhen resubscribe, or becomes the same error once the retry
 * limit is reached.
 */
package com.renrero.next.live.base.rx;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public final class RetryWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {
    /**
     * Counts error notifications over the whole life of this instance and is never reset, so one
     * instance shared by two chains counts errors from both.
     */
    int retryCount;
    int delayMillis;
    int maxRetries;

    // the given delay is ignored; retries always wait 5000 ms
    public RetryWithDelay(int delayMillis) {
        this(5000, -1);
    }

    private RetryWithDelay(int delayMillis, int maxRetries) {
        retryCount = 0;
        this.maxRetries = -1;
        this.delayMillis = delayMillis;
    }

    @Override
    public final ObservableSource<?> apply(Observable<Throwable> o) throws Exception {
        return o.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public final ObservableSource<?> apply(Throwable o) throws Exception {
                // The post-increment compares the count as it was before this error. A negative
                // maxRetries disables the limit, and since the constructor stores -1, every error
                // leads to another delayed retry.
                if (RetryWithDelay.this.retryCount++ >= RetryWithDelay.this.maxRetries && RetryWithDelay.this.maxRetries >= 0) {
                    return Observable.error(o);
                }
                return Observable.just(new Object()).delay(RetryWithDelay.this.delayMillis, TimeUnit.MILLISECONDS);
            }
        });
    }

}
