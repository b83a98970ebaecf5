/*
 * Converts a message send task to and from JSON holding the dialog id, the local message id and
 * two keep flags, under the id msg-send.
 */
package com.vk.im.engine.internal.bg_tasks.serializers;

import android.support.annotation.NonNull;

import com.vk.im.engine.internal.bg_tasks.BgTaskSerializer;
import com.vk.im.engine.internal.bg_tasks.tasks.messages.send.MsgSendBgTask;

import org.json.JSONObject;

public final class MsgSendSerializer extends BgTaskSerializer<MsgSendBgTask> {

    public MsgSendSerializer() {
        super(MsgSendBgTask.class, "msg-send");
    }

    @Override
    protected final MsgSendBgTask doDeserialize(String json) throws Exception {
        // dialog_id and msg_local_id are required, but keep_fwds and keep_snippets fall back to
        // false when absent. JSON written without these two flags still loads. For example,
        // {"dialog_id":5,"msg_local_id":9} reaches the builder with both flags false.
        JSONObject jsonObj = new JSONObject(json);
        return new MsgSendBgTask.Builder()
                .setDialogId(jsonObj.getInt("dialog_id"))
                .setMsgLocalId(jsonObj.getInt("msg_local_id"))
                .setKeepFwds(jsonObj.optBoolean("keep_fwds", false))
                .setKeepSnippets(jsonObj.optBoolean("keep_snippets", false))
                .build();
    }

    @NonNull
    @Override
    protected final String doSerialize(MsgSendBgTask task) throws Exception {
        JSONObject obj = new JSONObject();
        obj.put("dialog_id", task.getDialogId());
        obj.put("msg_local_id", task.getMsgLocalId());
        obj.put("keep_snippets", task.isKeepSnippets());
        obj.put("keep_fwds", task.isKeepFwds());
        return obj.toString();
    }
}
