/*
 * Carries a feed entry's list of attachments as one list state, which AttachmentPrefetcher reads
 * to find previewable attachments. The list is stored as given and may be null.
 */
package com.vk.newsfeed.items;

import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.renrero.next.ui.entries.AttachmentState;

import java.util.List;

public final class AttachmentListItem extends AttachmentState {

    private final List<Attachment> attachments;

    public AttachmentListItem(NewsEntry oldEntry, NewsEntry newEntry, int section, List<Attachment> attachments) {
        super(oldEntry, newEntry, section);
        this.attachments = attachments;
    }

    public final List<Attachment> getAttachments() {
        return attachments;
    }

}
