/*
 * Holds the local ids of forwarded messages and serializes them as one int list, which the creator
 * reads back. It writes through writeToParcel, which the base serializeTo reaches by way of
 * writeTo. Its title is a plural string built from the number of ids.
 */
package com.renrero.next.attachments;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.renrero.next.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages a message being written forwards, by their local ids, shown in the write bar as one
 * attachment.
 */
public class FwdMessagesAttachment extends DefaultAttachment {
    public final List<Integer> msgIds;

    public static final Serializer.Creator<FwdMessagesAttachment> CREATOR = new Serializer.Creator<FwdMessagesAttachment>() {
        @Override
        public FwdMessagesAttachment createFromSerializer(@NonNull Serializer s) {
            return new FwdMessagesAttachment(s.readIntArrayList());
        }

        @Override
        public FwdMessagesAttachment[] newArray(int size) {
            return new FwdMessagesAttachment[size];
        }
    };

    public FwdMessagesAttachment(List<Integer> msgIds) {
        // Copies the list, so later changes to the caller's list do not alter the ids this
        // attachment writes or counts.
        this.msgIds = new ArrayList<>(msgIds);
    }

    @Override
    public void writeToParcel(Serializer s) {
        s.writeIntList(msgIds);
    }

    @Override
    public String getTitle() {
        return AppContextHolder.context.getResources().getQuantityString(R.plurals.vkim_msg_fwd_multiple, msgIds.size(), msgIds.size());
    }
}
