/*
 * Gives the preview URLs of an attachment list item for prefetching. getItemCount and getItemUrl
 * number the items the same way, counting only PreviewableAttachment entries, so index i means the
 * i-th previewable attachment and other attachments are skipped. A state that is not an
 * AttachmentListItem has no items.
 */
package com.vk.newsfeed.helpers.prefetch;

import com.vk.dto.common.Attachment;
import com.vk.newsfeed.items.AttachmentListItem;
import com.renrero.next.attachments.PreviewableAttachment;
import com.renrero.next.ui.entries.AttachmentState;

import java.util.List;

public final class AttachmentPrefetcher extends PrefetchProvider {

    @Override
    public final int getItemCount(AttachmentState state) {
        // A state of another class becomes null here and gives a count of 0.
        AttachmentListItem listItem = (AttachmentListItem) (state instanceof AttachmentListItem ? state : null);
        int count = 0;
        if (listItem != null) {
            List<Attachment> attachmentList = listItem.getAttachments();
            if (attachmentList == null) return 0;
            for (Attachment attachment : attachmentList) {
                if (attachment instanceof PreviewableAttachment)
                    count++;
            }
            return count;
        }
        return 0;
    }

    @Override
    public final String getItemUrl(AttachmentState state, int index) {
        String url = null;
        AttachmentListItem listItem = (AttachmentListItem) (state instanceof AttachmentListItem ? state : null);
        List<Attachment> attachmentList = listItem != null ? listItem.getAttachments() : null;
        if (attachmentList != null) {
            int size = listItem.getAttachments().size();
            int position = 0;
            int previewIndex = 0;
            // Walks the list while previewIndex counts the previewable attachments seen so far,
            // and a match stores that attachment's preview URL. For [photo, document, video] with
            // index 1, the photo moves previewIndex to 1, the document leaves it there, and the
            // video matches and gives its preview. After a match previewIndex is past index, so no
            // later attachment replaces url. An index with no match returns null.
            while (position < size) {
                Attachment attachment = listItem.getAttachments().get(position);
                int nextPreviewIndex;
                String previewUrl;
                if (attachment instanceof PreviewableAttachment) {
                    nextPreviewIndex = previewIndex + 1;
                    if (previewIndex == index) {
                        previewUrl = ((PreviewableAttachment) attachment).getPreviewUrl();
                        position++;
                        previewIndex = nextPreviewIndex;
                        url = previewUrl;
                    }
                } else {
                    nextPreviewIndex = previewIndex;
                }
                previewUrl = url;
                position++;
                previewIndex = nextPreviewIndex;
                url = previewUrl;
            }
        }
        return url;
    }
}
