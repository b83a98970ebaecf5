package com.vk.im.engine.internal.merge.messages;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.models.messages.Msg;

/**
 * Stores a message that is not on the server yet, placed in its dialog by the weight strategy
 */
public final class MsgInsertMergeTask {

    private final Msg msg;
    private final WeightStrategy strategy;

    public MsgInsertMergeTask(Msg msg, WeightStrategy strategy) {
        this.msg = msg;
        this.strategy = strategy;
    }

    public void run(ImEngine2 env) {
        if (strategy == WeightStrategy.AUTO) {
            msg.setWeight(LocalIdGenerator.INSTANCE.newLocalId(msg));
        }
        env.getStorageManager().database().msgs().put(msg);
    }
}
