/*
 * Represents a bot keyboard as rows of buttons, plus its author, a one-time flag and a column
 * count, stored in a Serializer stream. Rows are written as a count followed by one list per row.
 * CREATOR reads that count once and then reads each row through BotButton.CREATOR. spanCount
 * caches the product of the row sizes on first access.
 */
package com.vk.im.engine.models.conversations

import com.vk.core.serialize.Serializer
import com.vk.im.engine.models.Member

data class BotKeyboard(
        val author: Member,
        val oneTime: Boolean,
        val columnCount: Int,
        val buttons: List<List<BotButton>>
) : Serializer.StreamParcelableAdapter() {
    
    /**
     * counter holds the number of buttons in rows 0 through row. For rows of 2 and 3 buttons,
     * position 3 moves past row 0 because 3 > 1, then stops in row 1 because 3 > 4 is false.
     */
    fun getRow(position: Int): List<BotButton> {
        var row = 0
        var counter = buttons[0].size
        
        while (position > counter - 1) {
            row++
            counter += buttons[row].size
        }
        return buttons[row]
    }
    
    val flatButtons: List<BotButton> = buttons.flatMap { it }
    
    val rowCount: Int
        get() = buttons.size
    
    val spanCount: Int by lazy { countCombinations(this) }
    
    override fun serializeTo(s: Serializer) = with(s) {
        writeParcelable(author)
        writeBoolean(oneTime)
        writeInt(columnCount)
        writeInt(buttons.size)
        buttons.forEach { writeList(it) }
    }
    
    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<BotKeyboard> {
            override fun createFromSerializer(s: Serializer): BotKeyboard {
                return BotKeyboard(
                        s.readParcelable<Member>(Member::class.java.classLoader)!!,
                        s.readBoolean(),
                        s.readInt(),
                        mutableListOf<List<BotButton>>().apply {
                            for (i in 0 until s.readInt()) {
                                add(s.readList(BotButton.CREATOR)!!)
                            }
                        }
                )
            }

            override fun newArray(size: Int): Array<BotKeyboard?> {
                return arrayOfNulls(size)
            }
        }
        
        /**
         * Multiplies the row sizes, so rows of 2 and 3 give 6, a keyboard with no rows gives 1,
         * and any empty row gives 0.
         */
        fun countCombinations(keyboard: BotKeyboard): Int {
            var spans = 1
            for (row in keyboard.buttons) {
                spans *= row.size
            }
            return spans
        }
    }
}
