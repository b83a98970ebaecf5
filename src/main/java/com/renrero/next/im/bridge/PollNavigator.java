/*
 * Routes poll actions from the IM UI to the poll results screen and the poll editor.
 */
package com.renrero.next.im.bridge;

import android.content.Context;

import com.vk.dto.polls.Poll;
import com.vk.im.ui.forward.PollNavigation;
import com.vk.poll.fragments.PollResultsFragment;
import com.vk.poll.fragments.PollEditorFragment;
import com.renrero.next.attachments.PollAttachment;

public final class PollNavigator implements PollNavigation {
    public static final PollNavigator INSTANCE = new PollNavigator();

    private PollNavigator() {
    }

    @Override
    public void openPoll(final Context context, final Poll poll) {
        new PollResultsFragment.PollResultsBuilder(poll).start(context);
    }

    @Override
    public void openPollEditor(final Context context, final Poll poll, final String ref) {
        // The editor takes an attachment rather than a bare Poll, so the poll is wrapped in a
        // PollAttachment and the referrer is passed along with it.
        PollEditorFragment.PollEditorBuilder.create(new PollAttachment(poll), ref).start(context);
    }
}
