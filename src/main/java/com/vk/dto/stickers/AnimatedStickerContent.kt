/*
 * Carries a key string and a raw byte payload through the Serializer stream; serializeTo and
 * CREATOR must keep the same field order.
 */
package com.vk.dto.stickers

import com.vk.core.serialize.Serializer

class AnimatedStickerContent(private val key: String, val data: ByteArray) : Serializer.StreamParcelableAdapter() {

    override fun serializeTo(s: Serializer) {
        s.writeString(key)
        s.writeByteArray(data)
    }

    companion object {

        @JvmField
        val CREATOR: Serializer.Creator<AnimatedStickerContent> = object : Serializer.Creator<AnimatedStickerContent> {
            override fun createFromSerializer(s: Serializer): AnimatedStickerContent {
                // Both reads use !!, so a stream holding a null string or array here fails with
                // NullPointerException.
                val key = s.readString()!!
                val data = s.readByteArray()!!
                return AnimatedStickerContent(key, data)
            }

            override fun newArray(size: Int): Array<AnimatedStickerContent?> {
                return arrayOfNulls(size)
            }
        }
    }
}
