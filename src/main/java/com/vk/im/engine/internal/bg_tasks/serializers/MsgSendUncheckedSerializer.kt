/*
 * Converts a MsgSendUncheckedBgTask to a JSON string and back, registered under the key
 * msg-send-unchecked. The task is stored as its peer id, message text and attachment string.
 */
package com.vk.im.engine.internal.bg_tasks.serializers

import com.vk.im.engine.internal.bg_tasks.BgTaskSerializer
import com.vk.im.engine.internal.bg_tasks.tasks.messages.send.MsgSendUncheckedBgTask
import org.json.JSONObject

class MsgSendUncheckedSerializer :
    BgTaskSerializer<MsgSendUncheckedBgTask>(MsgSendUncheckedBgTask::class.java, "msg-send-unchecked") {

    override fun doDeserialize(string: String): MsgSendUncheckedBgTask {
        val json = JSONObject(string)
        // A missing peer_id, message or attachment key makes the JSONObject getters throw
        // JSONException, so the task is not restored.
        return MsgSendUncheckedBgTask(json.getInt("peer_id"), json.getString("message"), json.getString("attachment"))
    }

    override fun doSerialize(task: MsgSendUncheckedBgTask): String = JSONObject()
        .put("peer_id", task.peerId)
        .put("message", task.message)
        .put("attachment", task.attachment)
        .toString()
}
