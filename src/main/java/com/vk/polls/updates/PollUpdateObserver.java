package com.vk.polls.updates;

import com.vk.dto.polls.Poll;

/**
 * Hears of a poll that a vote has changed.
 */
public interface PollUpdateObserver {
    void onPollUpdated(Poll poll);
}
