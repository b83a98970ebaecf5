/*
 * Points at one reply under a wall post by owner, post and reply ids, together with an access key
 * and the reply text. Writing and reading use the same order, three ints then two strings. Both
 * strings are asserted non-null on read, so a stream that holds a null string throws.
 */
package com.renrero.next.attachments

import com.vk.core.serialize.Serializer

class PostReplyAttachment(
    val ownerId: Int,
    val postId: Int,
    val replyId: Int,
    val accessKey: String,
    val replyText: String
) : DefaultAttachment() {
    override fun serializeTo(s: Serializer) {
        s.writeInt(ownerId)
        s.writeInt(postId)
        s.writeInt(replyId)
        s.writeString(accessKey)
        s.writeString(replyText)
    }

    override fun toString(): String {
        // The access key and reply text are left out, so owner 5, post 10 and reply 3 give
        // wall5_10?reply=3.
        return "wall${ownerId}_${postId}?reply=$replyId"
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<PostReplyAttachment> = object : Serializer.Creator<PostReplyAttachment> {
            override fun createFromSerializer(s: Serializer): PostReplyAttachment {
                return PostReplyAttachment(
                    s.readInt(),
                    s.readInt(),
                    s.readInt(),
                    s.readString()!!,
                    s.readString()!!
                )
            }

            override fun newArray(size: Int): Array<PostReplyAttachment?> {
                return arrayOfNulls(size)
            }
        }
    }
}
