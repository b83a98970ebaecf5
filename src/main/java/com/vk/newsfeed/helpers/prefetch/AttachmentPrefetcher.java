package com.vk.newsfeed.helpers.prefetch;

import com.vk.dto.common.Attachment;
import com.vk.newsfeed.items.AttachmentListItem;
import com.renrero.next.attachments.PreviewableAttachment;
import com.renrero.next.ui.entries.AttachmentState;

import java.util.List;

public final class AttachmentPrefetcher extends PrefetchProvider {

    @Override
    public final int getItemCount(AttachmentState health) {
        AttachmentListItem listItem = (AttachmentListItem) (health instanceof AttachmentListItem ? health : null);
        int i = 0;
        if (listItem != null) {
            List<Attachment> attachmentList = listItem.getAttachments();
            if (attachmentList == null) return 0;
            for (Attachment attachment : attachmentList) {
                if (attachment instanceof PreviewableAttachment)
                    i++;
            }
            return i;
        }
        return 0;
    }

    @Override
    public final String getItemText(AttachmentState health, int item) {
        String i = null;
        AttachmentListItem listItem = (AttachmentListItem) (health instanceof AttachmentListItem ? health : null);
        List<Attachment> attachmentList = listItem != null ? listItem.getAttachments() : null;
        if (attachmentList != null) {
            int size = listItem.getAttachments().size();
            int i2 = 0;
            int i3 = 0;
            while (i2 < size) {
                Attachment attachment = (Attachment) listItem.getAttachments().get(i2);
                int i4;
                String linkImage;
                if (attachment instanceof PreviewableAttachment) {
                    i4 = i3 + 1;
                    if (i3 == item) {
                        linkImage = ((PreviewableAttachment) attachment).getPreviewUrl();
                        i2++;
                        i3 = i4;
                        i = linkImage;
                    }
                } else {
                    i4 = i3;
                }
                linkImage = i;
                i2++;
                i3 = i4;
                i = linkImage;
            }
        }
        return i;
    }
}
