package com.vk.dto.newsfeed

import android.util.SparseArray
import com.vk.core.serialize.Serializer
import org.json.JSONObject

/**
 * The last comment of a feed entry, shown under it: its author, text and time (unix seconds).
 */
class CommentPreview(private val owner: Owner?, private val text: String, private val time: Int) : Serializer.StreamParcelableAdapter() {

    fun getOwner(): Owner? = owner

    fun getText(): String = text

    fun getTime(): Int = time

    override fun serializeTo(s: Serializer) {
        s.writeParcelable(owner)
        s.writeString(text)
        s.writeInt(time)
    }

    companion object {
        /** A comment of an entry's "comments.list", its author looked up among the answer's owners. */
        @JvmStatic
        fun parse(json: JSONObject, owners: SparseArray<Owner>?): CommentPreview =
                CommentPreview(owners?.get(json.optInt("from_id")), json.optString("text"), json.optInt("date"))

        @JvmField
        val CREATOR = object : Serializer.Creator<CommentPreview> {
            override fun createFromSerializer(s: Serializer): CommentPreview =
                    CommentPreview(s.readParcelable(Owner::class.java.classLoader), s.readString() ?: "", s.readInt())

            override fun newArray(size: Int): Array<CommentPreview?> = arrayOfNulls(size)
        }
    }
}
