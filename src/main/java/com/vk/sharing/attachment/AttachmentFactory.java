package com.vk.sharing.attachment;

import com.vk.dto.common.Attachment;
import com.renrero.next.api.Document;
import com.renrero.next.attachments.DocumentAttachment;

/**
 * The attachment that shares an object.
 */
public final class AttachmentFactory {
    private AttachmentFactory() {
    }

    /** A document; a local one (a file of this device) is named by its url, as the attachment keeps it. */
    public static Attachment create(Document document, boolean local) {
        return new DocumentAttachment(document);
    }
}
