package com.vk.common.grid

/**
 * Tells a card list's decorations where each item stands in its card (the bits of
 * com.renrero.next.ui.recyclerview.SpanSizeLookup): consecutive enabled items share a card, 2 opens
 * it, 4 closes it, 6 is a card of one, 1 an item in between; a disabled item stands in none (0).
 */
class ChartItemDelegate(private val callback: ChartItemCallback) {
    interface ChartItemCallback {
        fun getCount(): Int
        fun isItemEnabled(position: Int): Boolean
    }

    fun getSpanSize(position: Int): Int {
        if (!callback.isItemEnabled(position)) return 0
        val opens = position == 0 || !callback.isItemEnabled(position - 1)
        val closes = position == callback.getCount() - 1 || !callback.isItemEnabled(position + 1)
        return if (opens || closes) (if (opens) 2 else 0) or (if (closes) 4 else 0) else 1
    }
}
