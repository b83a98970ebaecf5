package com.vk.newsfeed.holders.attachments;

/**
 * The attachment rows that a comment shows under its text (bound by AttachmentsBinder, one
 * AttachmentHolder each, as the feed makes them).
 */
public final class CommentAttachments {

    private CommentAttachments() {
    }

    /**
     * What a comment list hands AttachmentsBinder with a comment's attachments: the list's own
     * listener. The rows open what they show themselves, as in the feed.
     */
    public interface AttachmentCallback {
    }
}
