package com.vk.polls.controller;

import java.util.List;

/**
 * Sends a poll view's votes and reports back to the view attached to it.
 */
public interface PollVoteController {
    void attach(DefaultPollVoteController.Callback callback);

    void detach();

    /**
     * Votes for the given answers of the attached view's current poll.
     */
    void vote(List<Integer> answerIds, String ref);
}
