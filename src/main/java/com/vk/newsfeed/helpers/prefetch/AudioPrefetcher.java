/*
 * Supplies up to two prefetch URLs for a single attachment item: getItemUrl gives the preview of a
 * PreviewableAttachment and getSecondaryUrl the extra preview of an ExtraPreviewAttachment. The
 * count is fixed at one.
 */
package com.vk.newsfeed.helpers.prefetch;

import com.vk.dto.common.Attachment;
import com.vk.newsfeed.items.AttachmentItem;
import com.renrero.next.attachments.ExtraPreviewAttachment;
import com.renrero.next.attachments.PreviewableAttachment;
import com.renrero.next.ui.entries.AttachmentState;

public final class AudioPrefetcher extends PrefetchProvider {

    @Override
    public final int getItemCount(AttachmentState state) {
        return 1;
    }

    @Override
    public final String getItemUrl(AttachmentState state, int index) {
        // Gives the same URL for any index, and null when the state is not an AttachmentItem or
        // its attachment is not previewable.
        String previewUrl = null;
        AttachmentItem attachmentItem = (AttachmentItem) (state instanceof AttachmentItem ? state : null);
        Attachment attachment = attachmentItem != null ? ((AttachmentItem) state).getAttachment() : null;
        PreviewableAttachment previewable = (PreviewableAttachment) (attachment instanceof PreviewableAttachment ? attachment : null);
        if (previewable != null) {
            previewUrl = previewable.getPreviewUrl();
        }
        return previewUrl;
    }

    @Override
    public final String getSecondaryUrl(AttachmentState state) {
        // Checked separately from getItemUrl, so an attachment of only one of the two preview
        // types gets the URL it has and null for the other.
        String previewUrl = null;
        AttachmentItem attachmentItem = (AttachmentItem) (state instanceof AttachmentItem ? state : null);
        Attachment attachment = attachmentItem != null ? ((AttachmentItem) state).getAttachment() : null;
        ExtraPreviewAttachment previewable = (ExtraPreviewAttachment) (attachment instanceof ExtraPreviewAttachment ? attachment : null);
        if (previewable != null) {
            previewUrl = previewable.getExtraPreviewUrl();
        }
        return previewUrl;
    }
}
