package com.renrero.next.live.events;

import io.reactivex.b.h;
import io.reactivex.j;

/**
 * obj must be a j, or the cast throws ClassCastException. Each error item is routed through
 * IoErrorRetry.
 */
final class LongPollErrorMapper implements h {
    final LiveEventsRepository repository;
    LongPollErrorMapper(LiveEventsRepository liveEventsRepository) {
        repository = liveEventsRepository;
    }

    @Override
    public final Object a(Object obj) throws Exception {
        return ((j) obj).b(new IoErrorRetry(this));
    }

}
