package com.vk.im.ui.forward;

import android.content.Context;

import com.vk.dto.polls.Poll;

/**
 * Opens a message's poll: its results, or its editor.
 */
public interface PollNavigation {
    void openPoll(Context context, Poll poll);

    void openPollEditor(Context context, Poll poll, String ref);
}
