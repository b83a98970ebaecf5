/*
 * Immutable holder for one post's content: its text, source id, attachments, board comment and
 * news entry, returned as given by plain getters.
 */
package com.vk.newsfeed.posting.model;

import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.renrero.next.api.board.BoardComment;

import java.util.List;

public final class PostData {
    private final String text;
    private final int sourceId;
    private final List<Attachment> attachments;
    private final BoardComment comment;
    private final NewsEntry newsEntry;

    public PostData(String text, int sourceId, List<? extends Attachment> attachments, BoardComment boardComment, NewsEntry newsEntry) {
        this.text = text;
        this.sourceId = sourceId;
        // The cast keeps the caller's list instance, so later changes to that list show through
        // getAttachments.
        this.attachments = (List<Attachment>) attachments;
        this.comment = boardComment;
        this.newsEntry = newsEntry;
    }

    public final String getText() {
        return this.text;
    }

    public final int getSourceId() {
        return this.sourceId;
    }

    public final List<Attachment> getAttachments() {
        return this.attachments;
    }

    public final BoardComment getComment() {
        return this.comment;
    }

    public final NewsEntry getNewsEntry() {
        return this.newsEntry;
    }
}
