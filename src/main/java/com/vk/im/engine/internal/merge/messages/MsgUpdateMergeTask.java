package com.vk.im.engine.internal.merge.messages;

import com.vk.im.engine.ImEngine2;
import com.vk.im.engine.models.messages.Msg;

/**
 * Stores a changed message in place, keeping its weight
 */
public final class MsgUpdateMergeTask {

    private final Msg msg;

    public MsgUpdateMergeTask(Msg msg) {
        this.msg = msg;
    }

    public void run(ImEngine2 env) {
        env.getStorageManager().database().msgs().put(msg);
    }
}
