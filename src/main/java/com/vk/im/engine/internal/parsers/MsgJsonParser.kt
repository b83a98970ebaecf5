/*
 * Builds MsgFromUser objects from API message objects, reading forwarded messages into nested
 * FwdMsg trees and attachments into Attach subclasses by type. parse and parseFwd both hand the
 * attachments to parseAttaches, which calls parseAttach for each one and drops kinds it has no
 * attach for instead of failing. parseAttach is public, so PhotoSaveParser builds a saved photo
 * the same way as a message photo. Sender ids go through member, where the sign of the id picks a
 * user or a group.
 */
package com.vk.im.engine.internal.parsers

import com.vk.im.engine.models.Image
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Sticker
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachAudio
import com.vk.im.engine.models.attaches.AttachAudioMsg
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachSticker
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.messages.FwdMsg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSyncState
import org.json.JSONArray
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
        // The API gives date in seconds and times are kept in milliseconds, so 1500000000 becomes
        // 1500000000000.
        time = json.getLong("date") * 1000L
        from = member(json.getInt("from_id"))
        // A missing out reads as 0, so a message counts as incoming unless out is set to something
        // else.
        isIncoming = json.optInt("out") == 0
        isImportant = json.optBoolean("important")
        isHidden = json.optBoolean("is_hidden")
        // Edited only when update_time is present and is not JSON null.
        isEdited = json.has("update_time") && !json.isNull("update_time")
        // text is preferred and body is the fallback; with neither, the text is empty.
        text = json.optString("text", json.optString("body"))
        // Messages that come from the server are already in sync.
        syncState = MsgSyncState.DONE
        attachList.addAll(parseAttaches(json.optJSONArray("attachments")))
        val fwd = json.optJSONArray("fwd_messages")
        // Each forwarded message goes through parseFwd, which reads its own fwd_messages the same
        // way, so every level of nesting is kept.
        if (fwd != null) for (i in 0 until fwd.length()) fwdList.add(parseFwd(fwd.getJSONObject(i)))
    }

    private fun parseFwd(json: JSONObject): FwdMsg = FwdMsg().apply {
        // Forwarded ids are read as a long and are 0 when absent.
        vkId = json.optLong("id")
        from = member(json.getInt("from_id"))
        time = json.getLong("date") * 1000L
        text = json.optString("text", json.optString("body"))
        // body gets the same string as text.
        body = text
        attaches.addAll(parseAttaches(json.optJSONArray("attachments")))
        val fwd = json.optJSONArray("fwd_messages")
        if (fwd != null) for (i in 0 until fwd.length()) fwdMessages.add(parseFwd(fwd.getJSONObject(i)))
    }

    /**
     * The attaches of a message's "attachments" ({"type": t, t: {...}} each), those of kinds it has no attach for left out
     */
    private fun parseAttaches(list: JSONArray?): List<Attach> = (0 until (list?.length() ?: 0)).mapNotNull { i ->
        val attachment = list!!.getJSONObject(i)
        val type = attachment.getString("type")
        // The payload sits under a key named after the type, e.g. {"type": "doc", "doc": {...}}; a
        // missing type or payload throws JSONException and fails the whole message.
        parseAttach(type, attachment.getJSONObject(type))
    }

    /**
     * The attach of an API attachment object of the given type, or null for kinds it has none for
     */
    @JvmStatic
    fun parseAttach(type: String, json: JSONObject): Attach? = when (type) {
        "photo" -> AttachImage().apply {
            id = json.getInt("id")
            ownerId = json.getInt("owner_id")
            albumId = json.optInt("album_id")
            date = json.optLong("date")
            // An absent sizes array gives an empty image list.
            imageList = images(json.optJSONArray("sizes"))
        }
        "video" -> AttachVideo().apply {
            id = json.getInt("id")
            ownerId = json.getInt("owner_id")
            title = json.optString("title")
            duration = json.optInt("duration")
        }
        "audio" -> AttachAudio().apply {
            id = json.getInt("id")
            ownerId = json.getInt("owner_id")
            artist = json.optString("artist")
            title = json.optString("title")
            durationInSeconds = json.optInt("duration")
            url = json.optString("url")
        }
        "audio_message" -> AttachAudioMsg().apply {
            id = json.getInt("id")
            ownerId = json.getInt("owner_id")
            duration = json.optInt("duration")
            accessKey = json.optString("access_key")
            url = json.optString("link_ogg")
        }
        "doc" -> AttachDoc().apply {
            id = json.getInt("id")
            ownerId = json.getInt("owner_id")
            title = json.optString("title")
            extension = json.optString("ext")
            size = json.optLong("size")
            // url falls back to link_ogg when the doc has none.
            url = json.optString("url", json.optString("link_ogg"))
            date = json.optLong("date")
            // this is needed here, since a plain type would name the parameter of parseAttach
            // rather than the doc's property.
            this.type = json.optInt("type")
        }
        "wall" -> AttachWall().apply {
            postId = json.getInt("id")
            ownerId = json.getInt("owner_id")
            text = json.optString("text")
        }
        "link" -> AttachLink().apply {
            // A link must have a url: getString throws when it is absent.
            url = json.getString("url")
            title = json.optString("title")
            description = json.optString("description")
        }
        // The sticker's url is its animation's, empty for a still one
        "sticker" -> AttachSticker().apply {
            // sticker_id is preferred, with id as the fallback.
            id = json.optInt("sticker_id", json.optInt("id"))
            productId = json.optInt("product_id")
            // Sticker takes the id set just above, so this line has to stay after that assignment.
            sticker = Sticker(id, ImageList(images(json.optJSONArray("images"))), json.optString("animation_url"))
        }
        else -> null
    }

    /**
     * Each size becomes an Image; a missing width, height or url reads as 0 or empty.
     */
    private fun images(sizes: JSONArray?): List<Image> = (0 until (sizes?.length() ?: 0)).map {
        sizes!!.getJSONObject(it).let { s -> Image(s.optInt("width"), s.optInt("height"), s.optString("url")) }
    }

    /**
     * A user for a positive id, a group for a negative one
     */
    @JvmStatic
    fun member(id: Int): Member = if (id < 0) Member.ofGroup(-id) else Member.ofUser(id)
}
