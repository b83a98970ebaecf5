package com.vk.polls.updates;

import com.vk.dto.polls.Poll;
import com.vk.polls.entities.poll.PollEntity;
import com.vk.reactive.EventBus;

/**
 * Tells the app that a poll changed: it is posted on the app's bus as a PollEntity, where the IM
 * engine and every poll view on screen hear of it.
 */
public final class PollUpdates {

    private PollUpdates() {
    }

    public static void notifyUpdated(Poll poll) {
        EventBus.getBus().post(new PollEntity(poll));
    }
}
