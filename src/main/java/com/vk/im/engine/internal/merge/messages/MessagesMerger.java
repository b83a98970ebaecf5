package com.vk.im.engine.internal.merge.messages;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.internal.storage.delegates.messages.MessageDelegates;
import com.vk.im.engine.models.messages.Msg;
import com.vk.im.engine.models.messages.MsgSyncState;

import java.util.List;

/**
 * Stores the chosen messages again in the current phase with the given sync state (a {@link MsgSyncState} value);
 * unless their weights are kept, each gets a new one, as {@link MessagesMergeCommand} gives them
 */
public final class MessagesMerger {

    private final MessageDelegates messages;
    private final boolean keepWeight;
    private final int syncState;

    public MessagesMerger(MessageDelegates messages, boolean keepWeight, int syncState) {
        this.messages = messages;
        this.keepWeight = keepWeight;
        this.syncState = syncState;
    }

    /**
     * The number of messages stored
     */
    public int merge(ImEngine2 env) {
        return env.getStorageManager().execTransaction((StorageManager sm) -> {
            final List<Msg> msgs = messages.select(sm);
            final int phase = sm.system().getPhase();
            for (Msg msg : msgs) {
                msg.setSyncState(MsgSyncState.fromValue(syncState));
                msg.setPhaseId(phase);
                if (!keepWeight) msg.setWeight(LocalIdGenerator.INSTANCE.newLocalId(msg));
                sm.database().msgs().put(msg);
            }
            return msgs.size();
        });
    }
}
