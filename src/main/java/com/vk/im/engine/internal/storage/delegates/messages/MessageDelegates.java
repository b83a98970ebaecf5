/*
 * Picks stored messages by dialog id, local id and lowest weight. The Builder collects the three
 * values, and build fixes them in an immutable object. select then tests the single message loaded
 * by that local id against the other two, so its list holds at most one message.
 */
package com.vk.im.engine.internal.storage.delegates.messages;

import android.support.annotation.NonNull;

import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.models.Weight;
import com.vk.im.engine.models.messages.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice of the stored messages: those of one dialog under one local id, from a weight on
 */
public final class MessageDelegates {

    private final int dialogId;
    private final Weight weight;
    private final int localId;

    private MessageDelegates(Builder builder) {
        this.dialogId = builder.dialogId;
        this.weight = builder.weight;
        this.localId = builder.localId;
    }

    /**
     * The stored messages that the choice takes
     */
    @NonNull
    public List<Msg> select(@NonNull StorageManager sm) {
        final List<Msg> result = new ArrayList<>(1);
        final Msg msg = sm.database().msgs().getByLocalId(localId);
        // The message must belong to the dialog and weigh at least the given weight: with weight
        // 10, a message of weight 10 or 12 is kept and one of 9 is dropped. A local id with no
        // message gives an empty list.
        if (msg != null && msg.getDialogId() == dialogId && msg.getWeight().compareValue(weight) >= 0) {
            result.add(msg);
        }
        return result;
    }

    public static final class Builder {
        private int dialogId;
        /**
         * Without setWeight, the weight test starts from Weight.minimum(), while dialogId and
         * localId stay 0 unless set.
         */
        private Weight weight = Weight.minimum();
        private int localId;

        public Builder setDialogId(int dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public Builder setWeight(@NonNull Weight weight) {
            this.weight = weight;
            return this;
        }

        public Builder setLocalId(int localId) {
            this.localId = localId;
            return this;
        }

        public MessageDelegates build() {
            return new MessageDelegates(this);
        }
    }
}
