/*
 * Fetches the long-poll URL template by a blocking GetLongPollServer call, run by fromCallable on
 * the io scheduler.
 */
package com.renrero.next.live.events;

import com.renrero.next.api.video.GetLongPollServer;

import java.util.concurrent.Callable;

final class LoadLongPollServer implements Callable<String> {
    final LiveEventsRepository repository;
    final int videoId;
    final int ownerId;
    LoadLongPollServer(LiveEventsRepository repository, int videoId, int ownerId) {
        this.repository = repository;
        this.videoId = videoId;
        this.ownerId = ownerId;
    }

    @Override
    public final String call() throws Exception {
        // The constructor takes videoId first, but the request gets ownerId first; a non-String
        // result throws ClassCastException, which fromCallable turns into onError.
        return (String) new GetLongPollServer(ownerId, videoId).executeBlocking();
    }
}
