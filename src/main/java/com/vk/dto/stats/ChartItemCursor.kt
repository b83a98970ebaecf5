package com.vk.dto.stats

import com.db.chart.c.b
import java.util.ArrayList

/**
 * Starts with one item at position 0, so current is valid straight away. position is not bounds-checked.
 */
class ChartItemCursor(item: ChartItem) {

    var position = 0
    private val items: ArrayList<ChartItem>

    private val current: ChartItem
        get() = items[position]

    val title: String
        get() = current.title

    val type: ChartItem.Type
        get() = current.type

    val tag: ChartItem.Tag
        get() = current.tag

    val sets: ArrayList<b>
        get() = current.sets

    val total: Int
        get() = current.total

    val min: Int
        get() = current.min

    val max: Int
        get() = current.max

    val selected: Boolean
        get() = current.selected

    val selectedIndex: Int
        get() = current.selectedIndex

    init {
        this.items = arrayListOf(item)
    }

    var interval: ChartItem.Interval
        get() = current.interval
        set(value) {
            // This changes the shared ChartItem itself, not a copy held by the cursor.
            current.interval = value
        }

    /**
     * Appends to the end and leaves position unchanged.
     */
    fun add(item: ChartItem): Boolean = items.add(item)

    val size: Int
        get() = items.size

    fun set(item: ChartItem) {
        // Replaces only the entry at position.
        items[position] = item
    }

    fun select(selected: Boolean = false, index: Int = -1) {
        current.select(selected, index)
    }

    val isCompact: Boolean
        get() = current.isCompact

    fun computeMax() {
        current.computeMax()
    }

    val titles: Array<String>
        get() = Array(items.size) { items[it].title }
}
