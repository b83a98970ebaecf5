package com.vk.dto.newsfeed

import android.util.SparseArray
import com.vk.core.serialize.Serializer
import com.vk.dto.common.Attachment

/**
 * What happened under a post that the feed shows with it: friends' likes (type 0, their photos
 * and a line of text), a comment (1) or the latest comments (2), with the owners who wrote them.
 */
class Activity(
        val type: Int,
        val text: String? = null,
        val photoUrls: List<String>? = null,
        val comments: ArrayList<Comment>? = null,
        val owners: SparseArray<Owner>? = null
) {

    /** The faces of the friends the activity is about. */
    val photos: List<String>
        get() = photoUrls ?: emptyList()

    data class Comment @JvmOverloads constructor(
            var commentId: Int = 0,
            var fromId: Int = 0,
            var time: Long = 0,
            var text: String? = null,
            var attachments: List<Attachment>? = null,
            var replyToCommentId: Int = 0
    ) : Serializer.StreamParcelableAdapter() {

        override fun serializeTo(s: Serializer) {
            s.writeInt(commentId)
            s.writeInt(fromId)
            s.writeLong(time)
            s.writeString(text)
            s.writeList(attachments ?: emptyList())
            s.writeInt(replyToCommentId)
        }

        companion object {
            @JvmField
            val CREATOR = object : Serializer.Creator<Comment> {
                override fun createFromSerializer(s: Serializer) = Comment(s.readInt(), s.readInt(), s.readLong(), s.readString(),
                        s.readArrayList<Attachment>(Attachment::class.java.classLoader), s.readInt())

                override fun newArray(size: Int): Array<Comment?> = arrayOfNulls(size)
            }
        }
    }
}
