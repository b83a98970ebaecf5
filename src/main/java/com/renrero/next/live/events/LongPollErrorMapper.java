/*
 * Acts as the retryWhen handler of a polling round, mapping the stream of its errors to retry
 * signals or a final error.
 */
package com.renrero.next.live.events;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Each error item is routed through IoErrorRetry.
 */
final class LongPollErrorMapper implements Function<Observable<Throwable>, ObservableSource<?>> {
    final LiveEventsRepository repository;
    LongPollErrorMapper(LiveEventsRepository liveEventsRepository) {
        repository = liveEventsRepository;
    }

    @Override
    public final ObservableSource<?> apply(Observable<Throwable> errors) throws Exception {
        // flatMap gives each IOException its own 3 s timer.
        return errors.flatMap(new IoErrorRetry(this));
    }

}
