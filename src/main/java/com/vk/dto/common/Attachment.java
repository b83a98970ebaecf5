package com.vk.dto.common;

import com.vk.core.serialize.Serializer;

/**
 * Ordered by getType2 ascending, since compareTo returns the difference of the two types. deleted
 * is transient, so Java serialization drops it.
 */
public abstract class Attachment extends Serializer.StreamParcelableAdapter implements Comparable {
    private transient boolean deleted;
    /**
     * position is volatile, so a write on one thread is visible to reads on others.
     */
    private volatile int position;
    private int attachId;

    public boolean isDeleted() {
        return this.deleted;
    }

    public final int getPosition() {
        return this.position;
    }

    public abstract String getTitle();

    public abstract int getType2();

    // Sets or clears the deleted flag from the argument
    public final void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * The id the write bar gave the attachment while a message is edited.
     */
    public final int getAttachId() {
        return this.attachId;
    }

    public final void setAttachId(int attachId) {
        this.attachId = attachId;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int compareTo(Object o) {
        Attachment attachment = (Attachment) o;
        return getType2() - attachment.getType2();
    }
}
