package com.renrero.next.attachments;

import com.vk.core.serialize.Serializer;

/**
 * A secret message of a companion app attached to a post: shown by the app's name and a label,
 * it opens in that app (by its package) or in the app's store page.
 */
public class ChronicleAttachment extends DefaultAttachment {

    public static final Serializer.Creator<ChronicleAttachment> CREATOR = new Serializer.Creator<ChronicleAttachment>() {
        @Override
        public ChronicleAttachment createFromSerializer(Serializer s) {
            return new ChronicleAttachment(s.readString(), s.readString(), s.readString(), s.readString(), s.readInt(), s.readInt());
        }

        @Override
        public ChronicleAttachment[] newArray(int size) {
            return new ChronicleAttachment[size];
        }
    };

    public final String title;
    public final String label;
    public final String srcBig;
    public final String packageName;
    public final int secretMessageId;
    public final int secretMessageOwnerId;

    public ChronicleAttachment(String title, String label, String srcBig, String packageName, int secretMessageId, int secretMessageOwnerId) {
        this.title = title;
        this.label = label;
        this.srcBig = srcBig;
        this.packageName = packageName;
        this.secretMessageId = secretMessageId;
        this.secretMessageOwnerId = secretMessageOwnerId;
    }

    @Override
    public void serializeTo(Serializer s) {
        s.writeString(title);
        s.writeString(label);
        s.writeString(srcBig);
        s.writeString(packageName);
        s.writeInt(secretMessageId);
        s.writeInt(secretMessageOwnerId);
    }
}
