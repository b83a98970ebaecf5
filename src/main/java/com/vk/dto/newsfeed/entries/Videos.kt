/*
 * Holds a feed entry in which videos were added: the source id, publisher, date, attachment list
 * and an optional comment preview. Likes, reposts, the liked and reposted flags, views and the
 * access key are all read from and written to the VideoFile of the first item, and only when that
 * item is a VideoAttachment; otherwise they fall back to 0, false or null. An id exists only when
 * the entry has exactly one item. Instances come from fromJson, from a VideoFile through create or
 * fromVideoFile, or from a Serializer through CREATOR, which reads the fields in the order writeTo
 * writes them.
 */
package com.vk.dto.newsfeed.entries

import android.util.SparseArray
import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment
import com.vk.dto.common.VideoFile
import com.vk.dto.newsfeed.CommentCountable
import com.vk.dto.newsfeed.CommentPreview
import com.vk.dto.newsfeed.NewsfeedEntryInfo
import com.vk.dto.newsfeed.NewsfeedEntryState
import com.vk.dto.newsfeed.Owner
import com.renrero.next.attachments.VideoAttachment
import org.json.JSONObject

/**
 * Запись на стене "были добавлены видеозаписи"
 */
class Videos(
        val sourceId: Int,
        val publisher: Owner?,
        val date: Int,
        val items: ArrayList<Attachment>?,
        val comment: CommentPreview? = null)


    : NewsEntry(), CommentCountable, NewsfeedEntryState, NewsfeedEntryInfo {

    override val newsType: Int
        get() = 2

    /**
     * When there is no video attachment, these setters do nothing, so a later get still returns 0
     * or false.
     */
    override var likes: Int
        get() = videoAttachment?.video?.likes ?: 0
        set(likes) {
            videoAttachment?.video?.likes = likes
        }

    override var reposts: Int
        get() = videoAttachment?.video?.reposts ?: 0
        set(reposts) {
            videoAttachment?.video?.reposts = reposts
        }

    override var isLiked: Boolean
        get() = videoAttachment?.video?.liked ?: false
        set(liked) {
            videoAttachment?.video?.liked = liked
        }

    override var isReposted: Boolean
        get() = videoAttachment?.video?.reposted ?: false
        set(reposted) {
            videoAttachment?.video?.reposted = reposted
        }

    val views: Int
        get() = videoAttachment?.video?.views ?: 0

    val accessKey:String?
        get() =  videoAttachment?.video?.accessKey

    /**
     * These fields are not written by writeTo, so a deserialized copy starts with the defaults
     * again.
     */
    override var sortIndex: Int = 0
    override var isMarked: Boolean = false
    override var isPromo: Boolean = false
    override var offset: Int = 0

    /**
     * This is null unless there is exactly one item and that item is a video.
     */
    override val id: String?
        get() = videoKey

    override val text: String?
        get() = null

    /**
     * Defined only for exactly one item. For example, ownerId 5 and videoId 7 give "video5_7".
     * More items, or a non-video first item, give null.
     */
    override val prefixedId: String?
        get() = videoKey?.let { "video$it" }

    val videoKey: String?
        get()  = if((items?.size ?: 0) == 1){
            // Same rule as prefixedId without the prefix: ownerId 5 and videoId 7 give "5_7".
            videoAttachment?.let { it.video.ownerId.toString()+"_"+it.video.videoId.toString() }
        }else
            null

    /**
     * Only the first item is checked. If the first item is another attachment type, the result is
     * null even when later items are videos.
     */
    val videoAttachment:VideoAttachment?
        get()= (items?.firstOrNull() as? VideoAttachment)


    override val owner: Owner?
        get() = publisher

    override val attachments: List<Attachment>?
        get() = items


    /**
     * The write order must match createFromSerializer: sourceId, publisher, date, item count, each
     * item, comment.
     */
    override fun writeTo(s: Serializer) {
        s.writeInt(sourceId)
        s.writeParcelable(publisher)
        s.writeInt(date)
        // A null items list is written as count 0, so it reads back as an empty list rather than
        // null.
        val size = items?.size ?: 0
        s.writeInt(size)
        for (i in 0..size-1) {
            s.writeParcelable(items?.get(i))
        }
        s.writeParcelable(comment)
    }


    override fun copyFrom(other: CommentCountable) {
        // Copying the counters is delegated to CommentCountable.Copier.
        CommentCountable.Copier.copy(this, other)
    }

    fun isAdded(): Boolean {
        return videoAttachment?.video?.added ?: false
    }
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            // Publisher and comment are ignored here. Two different instances whose items are both
            // null are never equal.
            other is Videos -> sourceId == other.sourceId && items != null && items == other.items && date == other.date
            else -> false
        }
    }

    override fun hashCode(): Int {
        // The hash uses the same fields that equals compares: items, sourceId and date.
        var result = 31 * 17 + (items?.hashCode() ?: 0)
        result = 31 * result + sourceId
        result = 31 * result + date
        return result
    }

    override fun toString(): String {
        return "Videos(sourceId=$sourceId, publisher=$publisher, date=$date, items=$items, comment=$comment)"
    }


    companion object Factory {
        /** The entry of a single video, as a post that shows it. */
        fun create(video: VideoFile): Videos {
            // Unlike fromVideoFile, create leaves the publisher null.
            return Videos(video.ownerId, null, video.date, arrayListOf(VideoAttachment(video)))
        }

        @JvmField
        val CREATOR: Serializer.Creator<Videos> = object : Serializer.Creator<Videos> {
            override fun newArray(size: Int): Array<Videos?> {
                return arrayOfNulls(size)
            }

            override fun createFromSerializer(s: Serializer): Videos? {
                val owner_id = s.readInt()
                val from = s.readParcelable<Owner>(Owner::class.java.classLoader)
                val date = s.readInt()
                val count = s.readInt()
                val attachments = ArrayList<Attachment>(count)
                for (i in 0 .. count-1)
                {
                    // Every stored item must read back as non-null. A null item makes the !!
                    // throw.
                    attachments.add(s.readParcelable<Attachment>(Attachment::class.java.classLoader)!!)
                }
                val comment = s.readParcelable<CommentPreview>(CommentPreview::class.java.classLoader)
                return Videos(owner_id, from, date, attachments, comment)
            }
        }

        @JvmStatic
        fun fromVideoFile(v: VideoFile):Videos {
            // The publisher is built from the owner fields copied onto the video, not looked up in
            // a users map.
            val owner = Owner()
            owner.name = v.ownerName
            owner.photo = v.ownerPhoto
            owner.uid = v.ownerId
            val attachments = ArrayList<Attachment>(1)
            attachments.add(VideoAttachment(v))
            return Videos(v.ownerId, owner, v.date, attachments)
        }


        /**
         * Two JSON shapes are handled. When "comments.list" has a last object, the JSON itself is
         * read as a single video with that comment preview. Otherwise, "source_id", "date" and
         * "video.items" are read.
         */
        fun fromJson(json: JSONObject, users: SparseArray<Owner>?): Videos {
            var comment: CommentPreview? = null
            val comments = json.optJSONObject("comments")
            if (comments != null) {
                val list = comments.optJSONArray("list")
                if (list != null) {
                    // An empty list gives index -1, optJSONObject returns null for it, and so no
                    // comment is set.
                    val last = list.optJSONObject(list.length() - 1)
                    if (last != null) {
                        comment = CommentPreview.parse(last, users)
                    }
                }
            }
            if (comment != null) {
                val video=VideoFile(json);
                val attachments=ArrayList<Attachment>(1);
                attachments.add(VideoAttachment(video));
                // When "likes" or its "count" is missing, the like count is 0.
                video.likes=json.optJSONObject("likes")?.optInt("count") ?: 0
                // In this shape the publisher is looked up by the video's ownerId, not by
                // "source_id".
                return Videos(video.ownerId, users?.get(video.ownerId),video.date,attachments,comment)
            }

            val owner_id = json.optInt("source_id")
            val owner = users?.get(owner_id)
            // This stays null when "video" or its "items" is missing, which leaves videoKey and
            // videoAttachment null.
            var attachments: ArrayList<Attachment>? = null
            val date = json.optInt("date")
            val videos = json.optJSONObject("video")
            if (videos != null) {
                val items = videos.optJSONArray("items")
                if (items != null) {
                    attachments = ArrayList<Attachment>(items.length())
                    val videoAttachmentCount=items.length()
                    for (i in 0 .. videoAttachmentCount-1) {
                        val videoJson=items.optJSONObject(i)
                        // Elements that are not objects are skipped, so the attachment count can
                        // be smaller than items.length().
                        if(videoJson!=null) {
                            val video = VideoFile(videoJson)
                            if(users!=null) {
                                val owner = users.get(video.ownerId)
                                // Name and photo are copied only when the users map has this
                                // video's owner. Otherwise the video keeps the values VideoFile
                                // parsed.
                                if(owner!=null) {
                                    video.ownerName = owner.name
                                    video.ownerPhoto = owner.photo
                                }
                            }
                            attachments.add(VideoAttachment(video))
                        }
                    }
                }
            }
            return Videos(owner_id, owner, date, attachments, null)
        }
    }
}
