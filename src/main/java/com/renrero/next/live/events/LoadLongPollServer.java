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
        // first holds loadEvents' i (the owner) and second its i2 (the video).
        return (String) new GetLongPollServer(first, second).executeBlocking();
    }
}
