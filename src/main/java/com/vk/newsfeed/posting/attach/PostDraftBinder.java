/*
 * Moves post state between a stored PostDraft and the posting view. applyDraft copies the draft's
 * settings into the view, keeps its id, post type and target, and re-adds its location and
 * attachments through the AttachmentAdder so the usual checks apply. toDraft builds a fresh
 * PostDraft from what the view now shows.
 */
package com.vk.newsfeed.posting.attach;

import com.vk.core.network.ServerTimeDiff;
import com.vk.dto.common.Attachment;
import com.vk.newsfeed.posting.PostingContract;
import com.vk.newsfeed.posting.model.PostDraft;
import com.vk.sharing.target.Target;
import com.renrero.next.attachments.GeoAttachment;

import java.util.Date;
import java.util.List;

public final class PostDraftBinder {
    private final PostingContract.PostingView view;
    private final AttachmentAdder attachmentAdder;
    /**
     * Set by applyDraft or setDraftId; 0 until either is called.
     */
    private long draftId;
    /**
     * Not held by the view; kept from the last applied draft so toDraft can write it back, and 0
     * if none was applied.
     */
    private int postType;
    private Target target;

    public PostDraftBinder(PostingContract.PostingView postingView, AttachmentAdder attachmentAdder) {
        this.view = postingView;
        this.attachmentAdder = attachmentAdder;
    }

    public final Target getTarget() {
        return this.target;
    }

    public final void setDraftId(long draftId) {
        this.draftId = draftId;
    }

    public final void applyDraft(PostDraft postDraft) {
        this.draftId = postDraft.getId();
        this.postType = postDraft.getPostType();
        this.view.setSignature(postDraft.getSignature());
        this.target = postDraft.getTarget();
        PostingContract.PostingView postingView = this.view;
        Date scheduledDate = postDraft.getScheduledDate();
        // A missing date becomes 0, which is never after the server time, so it stays null.
        long time = scheduledDate != null ? scheduledDate.getTime() : 0;
        ServerTimeDiff serverTimeDiff = ServerTimeDiff.INSTANCE;
        // Only a date that is still in the future is restored
        if (time <= ServerTimeDiff.getServerTime()) {
            scheduledDate = null;
        }
        postingView.setDate(scheduledDate);
        this.view.setFriendsOnly(postDraft.isFriendsOnly());
        this.view.setPinned(postDraft.isPinned());
        this.view.setCommentsEnabled(postDraft.isCommentsEnabled());
        this.view.setSigned(postDraft.isSigned());
        this.view.setFavorite(postDraft.isFavorite());
        this.view.setScheduled(postDraft.isScheduled());
        this.view.setAnonymous(postDraft.isAnonymous());
        GeoAttachment location = postDraft.getLocation();
        // The location is added first, through addAttachment, so geo skips the room and permission
        // checks.
        if (location != null) {
            this.attachmentAdder.addAttachment(location);
        }
        List<Attachment> attachments = postDraft.getAttachments();
        if (attachments != null) {
            // The list goes through addAttachments, which checks once and then dispatches every
            // item, links included.
            this.attachmentAdder.addAttachments(attachments);
        }
    }

    public final PostDraft toDraft() {
        // Stamped with the current time; the target is read from the view, not from the stored
        // field.
        return new PostDraft(1, this.postType, new Date(), this.view.getSignature(), this.view.getAttachments(), this.view.getLocation(), this.view.getTarget(), this.view.getScheduledDate(), this.view.isFriendsOnly(), this.view.isPinned(), this.view.isCommentsEnabled(), this.view.isSigned(), this.view.isFavorite(), this.view.isScheduled(), this.view.isAnonymous());
    }

    /**
     * True when there is text, an attachment, or a scheduled date. An otherwise
     * empty view counts as having content once a date is set.
     */
    public final boolean hasContent() {
        boolean hasText;
        if (this.view.getText().length() > 0) {
            hasText = true;
        } else {
            hasText = false;
        }
        if (hasText) {
            return true;
        }
        if (!this.view.getAttachments().isEmpty()) {
            return true;
        }
        return this.view.getScheduledDate() != null;
    }

    public final long getDraftId() {
        return this.draftId;
    }
}
