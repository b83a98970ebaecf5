package com.vk.newsfeed.helpers.prefetch;

import com.vk.dto.common.Attachment;
import com.vk.newsfeed.items.AttachmentItem;
import com.renrero.next.attachments.ExtraPreviewAttachment;
import com.renrero.next.attachments.PreviewableAttachment;
import com.renrero.next.ui.entries.AttachmentState;

/**
 * Yields at most one URL per item, the preview of a previewable attachment, plus an optional
 * secondary extra-preview URL.
 */
public final class AudioPrefetcher extends PrefetchProvider {

    @Override
    public final int getItemCount(AttachmentState health) {
        return 1;
    }

    @Override
    public final String getItemText(AttachmentState health, int item) {
        String linkImage = null;
        // Only AttachmentItem states are read; anything else yields null.
        AttachmentItem attachmentItem = (AttachmentItem) (health instanceof AttachmentItem ? health : null);
        Attachment attachment = attachmentItem != null ? ((AttachmentItem) health).getAttachment() : null;
        PreviewableAttachment linkAttachment = (PreviewableAttachment) (attachment instanceof PreviewableAttachment ? attachment : null);
        if (linkAttachment != null) {
            linkImage = linkAttachment.getPreviewUrl();
        }
        return linkImage;
    }

    @Override
    public final String getSecondaryText(AttachmentState health) {
        String linkImage = null;
        AttachmentItem attachmentItem = (AttachmentItem) (health instanceof AttachmentItem ? health : null);
        Attachment attachment = attachmentItem != null ? ((AttachmentItem) health).getAttachment() : null;
        // The secondary URL requires the attachment to implement ExtraPreviewAttachment,
        // independently of the primary check.
        ExtraPreviewAttachment linkAttachment = (ExtraPreviewAttachment) (attachment instanceof ExtraPreviewAttachment ? attachment : null);
        if (linkAttachment != null) {
            linkImage = linkAttachment.getExtraPreviewUrl();
        }
        return linkImage;
    }
}
