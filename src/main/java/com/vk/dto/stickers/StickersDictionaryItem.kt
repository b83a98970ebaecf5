/*
 * Groups a set of words with two sticker lists, the user's own and promoted ones, built from JSON
 * or from the Serializer stream. Lookups by sticker id search userStickers before
 * promotedStickers, so an id present in both resolves to the user's copy. The title is set after
 * construction and is not part of the serialized form, so an instance rebuilt by CREATOR has a
 * null title.
 */
package com.vk.dto.stickers

import com.vk.core.serialize.Serializer
import org.json.JSONException
import org.json.JSONObject

class StickersDictionaryItem(val words: Array<String>, val userStickers: Array<StickerItem?>, val promotedStickers: Array<StickerItem?>) : Serializer.StreamParcelableAdapter() {

    var title: String? = null
        private set

    /**
     * Returns a new instance rather than changing this one; the words, the promoted stickers and
     * the title carry over.
     */
    fun withUserStickers(stickers: Array<StickerItem?>): StickersDictionaryItem {
        return StickersDictionaryItem(this.words, stickers, this.promotedStickers).also { newItem ->
            newItem.title = this.title
        }
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    // A sticker the user already has is never treated as promoted
    fun isPromoted(stickerId: Int): Boolean {
        // Example: with id 5 in both arrays, this returns false before the promoted scan runs.
        userStickers.firstOrNull { it?.id == stickerId }?.let {
            return false
        }
        promotedStickers.firstOrNull { it?.id == stickerId }?.let {
            return true
        }
        return false
    }

    fun getStickerById(stickerId: Int): StickerItem? {
        userStickers.forEach { if (it?.id == stickerId) return it }
        promotedStickers.forEach { if (it?.id == stickerId) return it }
        return null
    }


    override fun serializeTo(s: Serializer) {
        s.writeStringArray(words)
        s.writeStreamParcelableArray(userStickers)
        s.writeStreamParcelableArray(promotedStickers)
    }

    companion object {

        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(o: JSONObject): StickersDictionaryItem {
            // Each missing array becomes an empty array instead of null, so lookups and
            // serialization see zero elements.
            val words = o.optJSONArray("words")
            val userStickers = o.optJSONArray("user_stickers")
            val promotedStickers = o.optJSONArray("promoted_stickers")

            return StickersDictionaryItem(
                    Array(words?.length() ?: 0) { i -> words?.getString(i).orEmpty() },
                    Array(userStickers?.length() ?: 0) { i -> userStickers?.getJSONObject(i)?.let { StickerItem.fromJson(it) } },
                    Array(promotedStickers?.length() ?: 0) { i -> promotedStickers?.getJSONObject(i)?.let { StickerItem.fromJson(it) } }
            )
        }

        @JvmField
        val CREATOR: Serializer.Creator<StickersDictionaryItem> = object : Serializer.Creator<StickersDictionaryItem> {
            override fun createFromSerializer(s: Serializer): StickersDictionaryItem {
                // The !! makes a null array in the stream throw NullPointerException instead of
                // yielding an item.
                val words = s.readStringArray()!!
                val userStickers = s.readArray(StickerItem.CREATOR)!!
                val promotedStickers = s.readArray(StickerItem.CREATOR)!!
                return StickersDictionaryItem(words, userStickers, promotedStickers)
            }

            override fun newArray(size: Int): Array<StickersDictionaryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
