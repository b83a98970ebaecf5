package com.renrero.next.attachments;

import com.vk.core.serialize.Serializer;
import com.vk.dto.common.Attachment;

/**
 * Base of the app's attachments: an attachment writes its fields in serializeTo, or in writeTo or
 * writeToParcel, the names older attachments override; it has no title and sorts first unless it
 * says otherwise.
 */
public abstract class DefaultAttachment extends Attachment {

    @Override
    public void serializeTo(Serializer s) {
        writeTo(s);
    }

    public void writeTo(Serializer s) {
        writeToParcel(s);
    }

    public void writeToParcel(Serializer s) {
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public int getType2() {
        return 0;
    }
}
