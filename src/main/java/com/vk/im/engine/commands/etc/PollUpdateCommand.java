package com.vk.im.engine.commands.etc;

import com.vk.dto.polls.Poll;
import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.commands.Command;

/**
 * A poll changed elsewhere in the app (a vote, a new result); source names where the change came
 * from. The engine keeps no stored messages yet, so there is no poll attach to replace: the
 * command completes with the new poll.
 */
public final class PollUpdateCommand extends Command<Poll> {
    private final Poll poll;
    private final String source;

    public PollUpdateCommand(Poll poll, String source) {
        this.poll = poll;
        this.source = source;
    }

    @Override
    public Poll execute(ImEngine2 env) {
        return poll;
    }

    @Override
    public String toString() {
        return "PollUpdateCommand(pollId=" + poll.getId() + ", source=" + source + ")";
    }
}
