package com.renrero.next.live.events;

import com.renrero.next.api.video.GetLongPollServer;

import java.util.concurrent.Callable;

/**
 * Fetches the long-poll server string that becomes LongPollOnSubscribe's URL template.
 */
final class LoadLongPollServer implements Callable<String> {
    final LiveEventsRepository repository;
    final int second;
    final int first;
    LoadLongPollServer(LiveEventsRepository liveEventsRepository, int i, int i2) {
        repository = liveEventsRepository;
        second = i;
        first = i2;
    }

    @Override
    public final String call() throws Exception {
        // second holds loadEvents' i2 and first holds its i, so the order here is reversed.
        return new GetLongPollServer(second, first).execute();
    }
}
