/*
 * Extends a video attachment with snippet data: an away link, title, description, caption, target,
 * and an optional button with its title and URL. Both constructors mute the video, clear
 * shitAttachment and fix the type at 14, which getType2 reports. The stream constructor hands the
 * Serializer to the parent first and then reads the snippet fields in the order serializeTo writes
 * them after super.serializeTo, so the two must change together. fromJson fills the owner name and
 * photo from an owner map and falls back to the link's host when no caption is given.
 */
package com.renrero.next.attachments

import android.net.Uri
import android.util.SparseArray
import com.vk.common.links.AwayLink
import com.vk.core.serialize.Serializer
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.Owner
import com.renrero.next.api.ButtonAction
import org.json.JSONException
import org.json.JSONObject

class VideoSnippetAttachment : VideoAttachment {

    constructor(serializer: Serializer) : super(serializer) {
        shitAttachment = null
        isMuted = true
        attachmentType = 14
        // None of these reads is asserted non-null, so any snippet field, link and button
        // included, can come back null from the stream.
        link = serializer.readStreamParcelable<AwayLink>(AwayLink::class.java.classLoader)
        title = serializer.readString()
        description = serializer.readString()
        caption = serializer.readString()
        target = serializer.readString()
        buttonTitle = serializer.readString()
        buttonUrl = serializer.readString()
        button = serializer.readStreamParcelable(ButtonAction::class.java.classLoader)
    }

    constructor(
        file: VideoFile,
        link: AwayLink,
        title: String, description: String,
        caption: String?,
        target: String,
        buttonTitle: String,
        buttonUrl: String,
        button: ButtonAction?
    ) : super(file) {
        shitAttachment = null
        isMuted = true
        attachmentType = 14
        this.link = link
        this.title = title
        this.description = description
        this.caption = caption
        this.target = target
        this.buttonTitle = buttonTitle
        this.buttonUrl = buttonUrl
        this.button = button
    }

    private val attachmentType: Int
    val link: AwayLink?
    private val title: String?
    private val description: String?
    val caption: String?
    val target: String?
    val buttonTitle: String?
    val buttonUrl: String?
    val button: ButtonAction?

    override fun serializeTo(s: Serializer) {
        // This must run first, because the stream constructor lets the parent read its part before
        // these fields.
        super.serializeTo(s)
        s.writeStreamParcelable(link)
        s.writeString(title)
        s.writeString(description)
        s.writeString(caption)
        s.writeString(target)
        s.writeString(buttonTitle)
        s.writeString(buttonUrl)
        s.writeStreamParcelable(button)
    }

    override fun getType2(): Int {
        return attachmentType
    }

    fun getSnippetTitle(): String? {
        return title
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<VideoSnippetAttachment> = object : Serializer.Creator<VideoSnippetAttachment> {
            override fun createFromSerializer(s: Serializer): VideoSnippetAttachment {
                return VideoSnippetAttachment(s)
            }

            override fun newArray(size: Int): Array<VideoSnippetAttachment?> {
                return arrayOfNulls(size)
            }
        }

        @Throws(JSONException::class)
        @JvmStatic
        fun fromJson(
            json: JSONObject,
            groupsSparse: SparseArray<Owner>?
        ): VideoSnippetAttachment {
            // getJSONObject here and getString for "url" below throw JSONException when the key is
            // missing; every other field is optional.
            val videoJson: JSONObject = json.getJSONObject("video")
            val video: VideoFile = VideoFile(videoJson)
            if (groupsSparse != null) {
                // The map is keyed by the video's ownerId. With no map or no matching entry, the
                // video keeps the owner data VideoFile parsed.
                val owner: Owner? = groupsSparse[video.ownerId]
                if (owner != null) {
                    video.ownerName = owner.name
                    video.ownerPhoto = owner.photo
                }
            }

            val description: String = json.optString("description")

            // Button title and URL stay empty strings when there is no "button" object. button
            // stays null unless that object also holds an "action" object.
            var buttonTitle: String = ""
            var buttonUrl: String = ""
            val buttonJson: JSONObject? = json.optJSONObject("button")
            var button: ButtonAction? = null
            if (buttonJson != null) {
                buttonTitle = buttonJson.optString("title")
                buttonUrl = buttonJson.optString("url")
                val actionJson: JSONObject? = buttonJson.optJSONObject("action")
                if (actionJson != null) {
                    button = ButtonAction(actionJson)
                }
            }

            val linkUrl: String = json.getString("url")
            // parseBundle receives the whole snippet object, not just its url field.
            val link: AwayLink = AwayLink(linkUrl, AwayLink.parseBundle(json))

            val target = json.optString("target")
            val title = json.optString("title")
            var caption: String? = json.optString("caption")
            // Without a caption, show the link's host instead
            if (caption.isNullOrEmpty()) {
                caption = Uri.parse(link.url).authority
            }

            return VideoSnippetAttachment(video, link, title, description, caption, target, buttonTitle, buttonUrl, button)
        }
    }
}
