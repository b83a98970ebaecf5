package com.vk.profile.adapter.factory

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.vk.core.util.Screen
import com.vk.profile.adapter.BaseInfoItem
import com.renrero.next.api.ExtendedUserProfile

/**
 * Builds a profile page's rows from blocks: each block is a card of rows made by its providers
 * (a provider gives one row or none, an items provider a list or none). A block's rows get the
 * card's view types (2 the top row, 4 the bottom one, 6 a lone row), and its first row keeps the
 * space above it (the block's top offset plus the previous block's bottom offset), which the list
 * set up with setupRecyclerView leaves free.
 */
abstract class BaseProfileFactory<T : ExtendedUserProfile>(val context: Context) {

    val resources: Resources get() = context.resources

    abstract fun createBlocks(profile: T): Array<Block>

    fun build(profile: T): List<BaseInfoItem> {
        val rows = ArrayList<BaseInfoItem>()
        var space = 0
        for (block in createBlocks(profile)) {
            val items = block.create(profile)
            if (items.isEmpty()) continue
            items.forEachIndexed { i, item ->
                item.viewType = when {
                    items.size == 1 -> 6
                    i == 0 -> 2
                    i == items.size - 1 -> 4
                    else -> 0
                }
                item.offset = if (i != 0) 0 else if (block.separated) maxOf(space + block.topOffset, Screen.dp(8)) else space + block.topOffset
            }
            space = block.bottomOffset
            rows.addAll(items)
        }
        return rows
    }

    /** What makes rows of a page. */
    abstract inner class Source {
        abstract fun create(profile: T): List<BaseInfoItem>
    }

    /** One row, or none (null). */
    inner class Provider(private val make: (T) -> BaseInfoItem?) : Source() {
        override fun create(profile: T) = listOfNotNull(make(profile))
    }

    /** A list of rows, or none (null). */
    inner class ItemsProvider(private val make: (T) -> List<BaseInfoItem>?) : Source() {
        override fun create(profile: T) = make(profile) ?: emptyList()
    }

    abstract inner class Block {
        var topOffset = 0
        var bottomOffset = 0
        /** Kept apart from the block above by at least 8dp, whatever the two blocks ask for. */
        var separated = false

        abstract fun create(profile: T): List<BaseInfoItem>
    }

    /** The rows of its sources, in their order. */
    inner class ItemsBlock(private vararg val sources: Source) : Block() {
        override fun create(profile: T) = sources.flatMap { it.create(profile) }
    }

    companion object {
        /** Leaves each row's space above it free; the rows are asked for on each layout. */
        fun setupRecyclerView(recyclerView: RecyclerView, items: () -> Any) {
            recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    val rows = items() as List<*>
                    val position = parent.getChildAdapterPosition(view)
                    val row = if (position in rows.indices) rows[position] as? BaseInfoItem else null
                    outRect.set(0, row?.offset ?: 0, 0, 0)
                }
            })
        }
    }
}
