/*
 * Models a newsfeed entry made of one or more photos and exposes it through the shared newsfeed
 * entry interfaces. An entry is built in one of three ways: from a single Photo (fromPhoto), from
 * a feed JSON object with owners looked up by id (fromJson), or by reading a Serializer stream
 * back in the exact order writeTo writes it (CREATOR). Likes, reposts, marks and sort position are
 * not stored on the entry. Each getter and setter for them goes through photoAttachment, the last
 * item in the list, and falls back to zero or false when there is none. Equality and hashing use
 * only postId, sourceId and date.
 */
package com.vk.dto.newsfeed.entries

import android.util.SparseArray
import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment
import com.vk.dto.newsfeed.CommentCountable
import com.vk.dto.newsfeed.CommentPreview
import com.vk.dto.newsfeed.NewsfeedEntryInfo
import com.vk.dto.newsfeed.NewsfeedEntryState
import com.vk.dto.newsfeed.Owner
import com.vk.dto.photo.Photo
import com.renrero.next.attachments.PhotoAttachment
import org.json.JSONArray
import org.json.JSONObject

/**
 * count is the total set by whoever builds the entry and can differ from items.size; comment is
 * passed only by the single-photo branch of fromJson.
 */
open class Photos(val type: Int, val postId: Int, val sourceId: Int, val publisher: Owner?, val date: Int, val items: ArrayList<Attachment>?, val count: Int, val comment: CommentPreview? = null) : NewsEntry(), CommentCountable, NewsfeedEntryState, NewsfeedEntryInfo {

    override val newsType: Int
        get() = type

    /**
     * Stored on the photo, not on the entry: with no photo attachment the getter returns 0 and the
     * setter has no effect, so a written value cannot be read back.
     */
    override var sortIndex: Int
        get() {
            val photo = photoAttachment?.photo
            if( photo != null ){
                return photo.sortIndex
            }
            return 0
        }
        set(index) {
            photoAttachment?.photo?.sortIndex = index
        }


    override val attachments: List<Attachment>?
        get() = items

    override var isMarked: Boolean
        get() {
            val photo = photoAttachment?.photo
            if( photo != null ){
                return photo.isMarked
            }
            return false
        }
        set(isNewGraffitiNotified) {
            photoAttachment?.photo?.isMarked = isNewGraffitiNotified
        }

    /**
     * Always false for photo entries, and assignments are dropped.
     */
    override var isPromo: Boolean
        get() = false
        set(z) {
        }

    /**
     * Only a one-item entry gets an id: a photo with ownerId -5 and id 42 gives "-5_42", while two
     * or more items give null even though photoAttachment exists.
     */
    override val id: String?
        get() {
            val items = items
            if (items != null && items.size == 1) {
                val photo = photoAttachment?.photo
                if (photo != null) {
                    return "${photo.ownerId}_${photo.id}"
                }
            }
            return null
        }

    override var isReposted: Boolean
        get() {
            val photo = photoAttachment?.photo
            if (photo != null) {
                return photo.isReposted
            }
            return false
        }
        set(isHistory) {
            photoAttachment?.photo?.isReposted = isHistory
        }

    /**
     * Same one-item rule as id, with a "photo" prefix: ownerId -5 and id 42 give "photo-5_42".
     */
    override val prefixedId: String?
        get() {
            val items = items
            if (items != null && items.size == 1) {
                val photo = photoAttachment?.photo
                if (photo != null) {
                    return "photo${photo.ownerId}_${photo.id}"
                }
            }
            return null
        }

    /**
     * The offset is always 0 and cannot be changed.
     */
    override var offset: Int
        get() = 0
        set(i) {
        }


    override val text: String?
        get() = null

    override val owner: Owner?
        get() = publisher

    override var reposts: Int
        get() {
            val photo = photoAttachment?.photo
            if (photo != null)
                return photo.reposts
            return 0
        }
        set(reposts) {
            photoAttachment?.photo?.reposts = reposts
        }

    override var isLiked: Boolean
        get() {
            val photo = photoAttachment?.photo
            if (photo != null)
                return photo.isLiked
            return false
        }
        set(isNewGraffitiNotified) {
            photoAttachment?.photo?.isLiked = isNewGraffitiNotified
        }

    override var likes: Int
        get() {
            val photo = photoAttachment?.photo
            if (photo != null)
                return photo.likes
            return 0
        }
        set(likes) {
            photoAttachment?.photo?.likes = likes
        }

    /**
     * Null when items is null or empty, or when the last item is some other Attachment type; with
     * several photos every shared counter reads and writes the last one only.
     */
    val photoAttachment: PhotoAttachment?
        get() = items?.lastOrNull() as? PhotoAttachment

    override fun copyFrom(other: CommentCountable) {
        CommentCountable.Copier.copy(this, other)
    }

    /**
     * Field order here must match CREATOR.createFromSerializer exactly, and the item count must
     * come before the items so the reader knows how many to read.
     */
    override fun writeTo(s: Serializer) {
        s.writeInt(type)
        s.writeInt(postId)
        s.writeInt(sourceId)
        s.writeParcelable(publisher)
        s.writeInt(date)
        // A null list is written as size 0, so it is read back as an empty list rather than null.
        val size = items?.size ?: 0
        s.writeInt(size)
        for (i in 0 until size) {
            s.writeParcelable(items?.get(i))
        }
        s.writeInt(count)
        s.writeParcelable(comment)
    }

    /**
     * type, items, count and comment are ignored, so two entries with the same post, source and
     * date are equal even if their photos differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return if (other is Photos) {
            postId == other.postId && sourceId == other.sourceId && date == other.date
        } else false

    }

    /**
     * Uses the same three fields as equals, which keeps equal entries in the same hash bucket.
     */
    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + postId
        result = 31 * result + sourceId
        result = 31 * result + date
        return result
    }

    override fun toString(): String =
            "Photos(type=$type, postId=$postId, sourceId=$sourceId, publisher=$publisher, date=$date, items=$items, count=$count, comment=$comment)"


    companion object {
        /**
         * Wraps one Photo as a one-item entry whose sourceId is the photo's owner.
         */
        @JvmStatic
        fun fromPhoto(photo: Photo): Photos {
            val attachments = ArrayList<Attachment>()
            attachments.add(PhotoAttachment(photo))
            val owner = Owner()
            // With a loaded user the owner gets a name, picture and id; otherwise only the id is
            // known, taken from the photo's ownerId.
            if (photo.user != null) {
                owner.name = photo.user!!.fullName
                owner.photo = photo.user!!.photo
                owner.id = photo.user!!.uid
            } else {
                owner.id = photo.ownerId
            }
            // The type is fixed to 9 here, and count is 1 to match the single attachment.
            return Photos(9, photo.postId, photo.ownerId, owner, photo.date, attachments, 1)
        }

        // An entry with a comment preview is a single photo; otherwise it holds a list of photos.
        fun fromJson(json: JSONObject, owners: SparseArray<Owner>?): Photos {
            val comments = json.optJSONObject("comments")
            val list: JSONArray? = comments?.optJSONArray("list")
            // An empty list asks for index -1, which org.json's optJSONObject answers with null,
            // so no preview is made and the multi-photo branch runs.
            val last: JSONObject? = list?.optJSONObject(list.length() - 1)
            val commentPreview: CommentPreview? = if (last != null) CommentPreview.parse(last, owners) else null
            if (commentPreview != null) {
                val photo = Photo(json)
                val photoAttachments = ArrayList<Attachment>(1)
                photoAttachments.add(PhotoAttachment(photo))
                // In this branch postId is the photo's own id and the publisher is looked up by
                // the photo's owner, not by a source_id field.
                return Photos(1, photo.id, photo.ownerId, if (owners != null) owners.get(photo.ownerId) else null, photo.date, photoAttachments, photoAttachments.size, commentPreview)
            }
            // Only the exact string "wall_photo" gives type 9; a missing or different value gives
            // 1.
            val type = if (json.optString("type") == "wall_photo") 9 else 1
            val postId = json.optInt("post_id")
            val sourceId = json.optInt("source_id")
            val publisher = if (owners != null) owners.get(sourceId) else null
            val date = json.optInt("date")
            val photos = json.optJSONObject("photos")
            var items: ArrayList<Attachment>? = null
            if (photos != null) {
                val list2 = photos.optJSONArray("items")
                if (list2 != null) {
                    items = ArrayList(list2.length())
                    var i = 0
                    while (i < list2.length()) {
                        val jsonAttachments = list2.optJSONObject(i)
                        // Elements that are not JSON objects are skipped, so items can end up
                        // shorter than the JSON array.
                        if (jsonAttachments != null) {
                            val p = Photo(jsonAttachments)
                            // Each photo takes the entry's post_id so it can be traced back to the
                            // post.
                            p.postId = postId
                            items.add(PhotoAttachment(p))
                        }
                        ++i
                    }
                }
            }
            val size = if (items != null) items.size else 0
            // "count" wins when present: 3 parsed items with "count": 10 give 10. Without it the
            // parsed size is used, and with no "photos" object both are 0.
            val count = photos?.optInt("count", size) ?: size
            return Photos(type, postId, sourceId, publisher, date, items, count, null)
        }

        @JvmField val CREATOR = object : Serializer.Creator<Photos>{
            override fun createFromSerializer(s: Serializer): Photos {
                val type = s.readInt()
                val postId = s.readInt()
                val sourceId = s.readInt()
                val publisher: Owner? = s.readParcelable(Owner::class.java.classLoader)
                val date = s.readInt()
                // This count is the number of items that follow; the entry's stored count is read
                // later as countTotal.
                val count = s.readInt()
                val items = ArrayList<Attachment>(count)
                for (i in 0 until count) {
                    items.add(s.readParcelable(Attachment::class.java.classLoader)!!)
                }
                val countTotal = s.readInt()
                val comment: CommentPreview? = s.readParcelable(CommentPreview::class.java.classLoader)
                return Photos(type, postId, sourceId, publisher, date, items, countTotal, comment)
            }

            override fun newArray(size: Int): Array<Photos?> {
                return arrayOfNulls(size)
            }

        }
    }
}
