/*
 * Models one bot keyboard button that can be written to and read from a Serializer stream. The
 * type and color enums travel as ints through asInt, and are read back through fromTypeAsInt and
 * fromColorAsInt. The reading constructor must follow the write order in serializeTo.
 */
package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer

data class BotButton(
        val text: String = "",
        val type: ButtonType,
        private val iconUrl: String? = null,
        val payload: String = "",
        val color: ButtonColor,
        var span: Int = 1
) : Serializer.StreamParcelableAdapter() {
    
    constructor(s: Serializer) : this(
            text = s.readString()!!,
            type = ButtonType.fromTypeAsInt(s.readInt()),
            iconUrl = s.readString(),
            payload = s.readString()!!,
            color = ButtonColor.fromColorAsInt(s.readInt()),
            span = s.readInt()
    )
    
    override fun serializeTo(s: Serializer) = with(s) {
        writeString(text)
        // The enums are stored in their int form, so reading them back depends on fromTypeAsInt
        // and fromColorAsInt accepting every value that asInt produces. span is written last and
        // is mutable, so any change made after construction is what gets stored.
        writeInt(type.asInt())
        writeString(iconUrl)
        writeString(payload)
        writeInt(color.asInt())
        writeInt(span)
    }
    
    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<BotButton> {
            override fun createFromSerializer(s: Serializer): BotButton {
                return BotButton(s)
            }

            override fun newArray(size: Int): Array<BotButton?> {
                return arrayOfNulls(size)
            }
        }
    }
}
