/*
 * Turns a mark-as-read change task into a JSON string and back, under the type key
 * "msg-mark-as-read-change". The two pending values may be null, and JSON null is not written
 * here. Serialization therefore stores -1 for null, and deserialization reads any negative number
 * back as null. The two methods must keep this code in step.
 */
package com.vk.im.engine.internal.bg_tasks.serializers

import com.vk.im.engine.internal.bg_tasks.BgTask
import com.vk.im.engine.internal.bg_tasks.BgTaskSerializer
import com.vk.im.engine.internal.bg_tasks.tasks.messages.read.MsgMarkAsReadChangeBgTask
import org.json.JSONException
import org.json.JSONObject

internal class MarkAsReadChangeSerializer : BgTaskSerializer<MsgMarkAsReadChangeBgTask>(
        MsgMarkAsReadChangeBgTask::class.java, "msg-mark-as-read-change") {


    /**
     * All four keys are required, and getInt throws JSONException if one is missing or not a
     * number. For example, pending_till_msg_vk_id -1 gives a null pendingTillMsgVkId, while 0
     * stays 0.
     */
    @Throws(JSONException::class)
    override fun doDeserialize(string: String): MsgMarkAsReadChangeBgTask {
        val json = JSONObject(string)

        val dialogId = json.getInt("dialog_id")
        val tillMsgId = json.getInt("till_msg_vk_id")
        val pendingTillMsgId = json.getInt("pending_till_msg_vk_id")
        val pendingUnreadCount = json.getInt("pending_count_unread")

        // если были записаны "некорректные" значения, то они обозначают NULL
        return MsgMarkAsReadChangeBgTask(
            dialogId,
            tillMsgId,
            if (pendingTillMsgId < 0) null else pendingTillMsgId,
            if (pendingUnreadCount < 0) null else pendingUnreadCount
        )
    }


    @Throws(JSONException::class)
    override fun doSerialize(task: MsgMarkAsReadChangeBgTask): String {
        val markAsReadTask = task as MsgMarkAsReadChangeBgTask

        val json = JSONObject()
        json.put("dialog_id", markAsReadTask.dialogId)
        json.put("till_msg_vk_id", markAsReadTask.tillMsgVkId)

        // у нас может быть как NULL, который не записать в json, поэтому будем писать коды
        val pendingTillMsgId = markAsReadTask.pendingTillMsgVkId ?: -1


        // Uses the same -1 code as the pending message id, so the reader's negative check covers
        // both fields.
        val pendingUnreadCount = markAsReadTask.pendingCountUnread ?: -1

        json.put("pending_till_msg_vk_id", pendingTillMsgId)
        json.put("pending_count_unread", pendingUnreadCount)

        return json.toString()
    }

}
