/*
 * Wraps a Long as an ordered weight taken from dialogs, messages or weighted items. Equality,
 * hashing and ordering depend only on value; shift builds a new weight one step lower or higher,
 * and the companion hands out shared minimum and maximum bounds.
 */
package com.vk.im.engine.models

import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.WeightedItem

class Weight(val value: Long) : Comparable<Weight> {

    constructor(dialog: Dialog) : this(dialog.weight)

    constructor(msg: Msg) : this(msg.weight)

    constructor(item: WeightedItem) : this(item.weight)

    private constructor(other: Weight) : this(other.value)

    companion object {
        private val MIN = Weight(Long.MIN_VALUE)
        private val MAX = Weight(Long.MAX_VALUE)

        @JvmStatic
        fun minimum(): Weight = MIN

        @JvmStatic
        fun maximum(): Weight = MAX

        /**
         * The weight of something that has none of its own: the minimum
         */
        @JvmStatic
        fun getDefault(): Weight = MIN
    }

    fun compareValue(other: Weight): Int {
        // Compares explicitly instead of subtracting, so 5 against 3 gives 1 and 3 against 5 gives
        // -1, and the result always stays within -1..1.
        return if (value < other.value) -1 else if (value == other.value) 0 else 1
    }

    fun shift(direction: Direction) = when (direction) {
        Direction.BEFORE -> Weight(value - 1)
        Direction.AFTER -> Weight(value + 1)
    }

    /**
     * Uses equals, so any Weight whose value is Long.MIN_VALUE counts, not only the shared
     * instance.
     */
    fun isMinimum() = this == MIN

    fun isMaximum() = this == MAX

    fun copy() = Weight(this)

    override fun compareTo(other: Weight) = compareValue(other)

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is Weight -> value == other.value
            else -> false
        }
    }

    override fun hashCode() = value.hashCode()

    override fun toString() = "Weight(value=$value)"
}
