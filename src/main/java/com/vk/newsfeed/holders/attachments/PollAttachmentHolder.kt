/*
 * Shows a poll attachment through a PollView and serves as its callback, turning the view's
 * requests into screens for editing, results, reports, profiles and sharing. A poll reaches the
 * view either through bind(PollAttachment), which stores the attachment first, or through the
 * inherited bind, which reuses whatever attachment is already set. Updates made from the view flow
 * through PollUpdateListener, which writes the new poll back into the attachment, broadcasts it,
 * and later signals the news feed cache.
 */
package com.vk.newsfeed.holders.attachments

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.polls.Poll
import com.vk.newsfeed.controllers.NewsfeedCache
import com.vk.poll.fragments.PollEditorFragment
import com.vk.poll.fragments.PollResultsFragment
import com.vk.polls.updates.PollUpdateObserver
import com.vk.polls.updates.PollUpdates
import com.vk.polls.ui.views.PollView
import com.vk.profile.ui.ProfileActivities
import com.vk.sharing.action.Actions
import com.vk.sharing.attachment.AttachmentFactory
import com.vk.sharing.SharingBuilder2
import com.vk.webapp.ReportsFragment
import com.renrero.next.R
import com.renrero.next.attachments.PollAttachment
import com.renrero.next.auth.AuthManager

class PollAttachmentHolder(parent: ViewGroup, private val ref: String? = null) :
        AttachmentHolder(R.layout.attach_poll, parent), PollView.Callback {

    private val pollView: PollView = itemView.findViewById(R.id.poll_view)

    init {
        pollView.setPollViewCallback(this)
    }

    private fun bindPoll() {
        // Any attachment that is not a PollAttachment leaves the view untouched; the ref falls
        // back from the constructor value to sourceTag and finally to "poll".
        attachment.takeIf { it is PollAttachment }?.let { attachment ->
            val poll = (attachment as PollAttachment).poll
            pollView.bind(poll)
            pollView.setRef(ref ?: sourceTag ?: "poll")
        }
    }

    fun setActionsClickListener(listener: View.OnClickListener?) {
        pollView.setActionsClickListener(listener)
    }

    override fun openPollFragment(poll: Poll, ref: String?) {
        PollEditorFragment.PollEditorBuilder.create(PollAttachment(poll), ref).start(itemView.context)
    }

    fun bind(pollAttachment: PollAttachment) {
        setAttachment(pollAttachment)
        bindPoll()
    }

    override fun bind(item: NewsEntry?) {
        bindPoll()
    }

    override fun isLoggedIn(): Boolean {
        return AuthManager.getCurrent().isAuthorized()
    }

    override fun openPollWebApp(poll: Poll) {
        ReportsFragment.ReportsFragmentBuilder()
                .withType(if (poll.isBoard) "board_poll" else "poll")
                .withItemId(poll.id)
                .withOwnerId(poll.ownerId)
                .start(itemView.context)
    }

    override fun createUpdateListener(): PollUpdateObserver {
        // Captures the item and attachment at call time, so the listener keeps updating those
        // objects even if the holder is rebound later.
        return PollUpdateListener(this.item, this.attachment as PollAttachment)
    }

    override fun sharePoll(poll: Poll) {
        val attachment = AttachmentFactory.create(poll)
        val actionsInfo = Actions.forPoll()
        SharingBuilder2.from(itemView.context).setAttachment(attachment).setActionsInfo(actionsInfo).show()
    }

    override fun openPollInfo(poll: Poll) {
        PollResultsFragment.PollResultsBuilder(poll).start(itemView.context)
    }

    override fun openProfile(profileId: Int) {
        ProfileActivities.ProfileBuilder(profileId).start(itemView.context)
    }

    fun recycle() {
        pollView.recycle()
    }

    class PollUpdateListener(private val entry: NewsEntry?, private val attachment: PollAttachment) : PollUpdateObserver {

        override fun onPollUpdated(poll: Poll) {
            // Only an update whose id and owner id both match this attachment's poll is applied;
            // others are ignored.
            if (attachment.poll.id == poll.id && attachment.poll.ownerId == poll.ownerId) {
                attachment.setPoll(poll)
                PollUpdates.notifyUpdated(poll)
                // Waits 600 ms before dispatching event 101 with the entry, and skips the dispatch
                // entirely when there is no entry.
                mainHandler.postDelayed(Runnable {
                    if (entry != null) {
                        NewsfeedCache.getEventBus().dispatch(101, entry)
                    }
                },600)
            }
        }

        companion object {
            /**
             * Shared by every listener; the no-argument Handler uses the looper of the thread that
             * first loads this class.
             */
            private val mainHandler = Handler()
        }
    }
}
