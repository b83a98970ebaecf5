/*
 * Decides, for each error a long-poll round emits, whether the round is resubscribed after a pause
 * or the error is passed on.
 */
package com.renrero.next.live.events;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

final class IoErrorRetry implements Function<Throwable, ObservableSource<?>> {
    final LongPollErrorMapper owner;
    IoErrorRetry(LongPollErrorMapper longPollErrorMapper) {
        owner = longPollErrorMapper;
    }

    @Override
    public final ObservableSource<?> apply(Throwable th) throws Exception {
        // An IOException yields a timer of 3000 ms, and any other error is passed on.
        if (th instanceof IOException) {
            // The timer's single item tells retryWhen to resubscribe once it fires.
            return Observable.timer(3000L, TimeUnit.MILLISECONDS);
        } else {
            return Observable.error(th);
        }
    }

}
