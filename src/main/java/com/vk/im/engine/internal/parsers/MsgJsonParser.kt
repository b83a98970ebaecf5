package com.vk.im.engine.internal.parsers

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.messages.FwdMsg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSyncState
import org.json.JSONObject

/**
 * Makes messages of the API's message objects
 */
object MsgJsonParser {
    @JvmStatic
    fun parse(json: JSONObject): MsgFromUser = MsgFromUser().apply {
        vkId = json.getInt("id")
        dialogId = json.getInt("peer_id")
        cnvMsgId = json.optInt("conversation_message_id")
        randomId = json.optInt("random_id")
        time = json.getLong("date") * 1000L
        from = member(json.getInt("from_id"))
        isIncoming = json.optInt("out") == 0
        isImportant = json.optBoolean("important")
        isHidden = json.optBoolean("is_hidden")
        isEdited = json.has("update_time") && !json.isNull("update_time")
        text = json.optString("text", json.optString("body"))
        syncState = MsgSyncState.DONE
        val fwd = json.optJSONArray("fwd_messages")
        if (fwd != null) for (i in 0 until fwd.length()) fwdList.add(parseFwd(fwd.getJSONObject(i)))
    }

    private fun parseFwd(json: JSONObject): FwdMsg = FwdMsg().apply {
        vkId = json.optLong("id")
        from = member(json.getInt("from_id"))
        time = json.getLong("date") * 1000L
        text = json.optString("text", json.optString("body"))
        body = text
        val fwd = json.optJSONArray("fwd_messages")
        if (fwd != null) for (i in 0 until fwd.length()) fwdMessages.add(parseFwd(fwd.getJSONObject(i)))
    }

    /**
     * A user for a positive id, a group for a negative one
     */
    @JvmStatic
    fun member(id: Int): Member = if (id < 0) Member.ofGroup(-id) else Member.ofUser(id)
}
