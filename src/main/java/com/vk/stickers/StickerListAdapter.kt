/*
 * Turns favorites, recently used stickers and sticker packs into one flat list of rows for a
 * sticker keyboard, and maps fast-scroll fractions onto section starts. setStickers rebuilds the
 * whole list: an optional favorites block, then an optional recent block, then one block per
 * usable pack. setFavoriteStickers and setRecentStickers later patch only the first two blocks in
 * place. favoriteCount and recentCount hold each block's row count, header included, and the
 * recent block is found by starting at favoriteCount, so both counters must follow every change to
 * those blocks.
 */
package com.vk.stickers

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.core.util.AppContextHolder
import com.vk.dto.stickers.StickerItem
import com.vk.dto.stickers.StickerStockItem
import com.vk.emoji.ScrollPositionProvider
import com.vk.lists.BaseListAdapter
import com.vk.lists.ListUtils
import com.vk.stickers.holders.StickerHeaderHolder
import com.vk.stickers.holders.StickerHeaderViewHolder
import com.vk.stickers.holders.StickerImageHolder
import com.vk.stickers.items.RecyclerItem
import com.vk.stickers.items.StickerBuyRecyclerItem
import com.vk.stickers.items.StickerHeaderRecyclerItem
import com.vk.stickers.items.StickerRecyclerItem
import com.vk.stickers.listeners.KeyboardListener

class StickerListAdapter : BaseListAdapter<RecyclerItem, RecyclerView.ViewHolder>(), ScrollPositionProvider, StickersRecyclerView.SelectionListener {
    /**
     * Rows in the recent block, including its header; 0 means the block is absent, so
     * setRecentStickers must add a header.
     */
    private var recentCount = 0

    /**
     * Rows in the favorites block, including its header, which is also the adapter index where the
     * recent block begins.
     */
    private var favoriteCount = 0

    private var scrollListener: KeyboardAnalytics? = null

    private var holderCallback: KeyboardListener? = null

    /**
     * Matches a sticker row whose sticker has the given id; header and buy rows never match.
     */
    private class StickerIdFilter<T>(private val id: Int) : ListUtils.Predicate2<T> {
        override fun test(recyclerItem: T): Boolean {
            recyclerItem as RecyclerItem
            return recyclerItem is StickerRecyclerItem && recyclerItem.sticker?.id == id
        }
    }

    /**
     * Matches the row that opens a pack's section, by pack id: the header of a purchased pack or
     * the buy row of a purchasable one.
     */
    private class StickerSectionFilter<T>(private val id: Int) : ListUtils.Predicate2<T> {
        override fun test(recyclerItem: T): Boolean {
            recyclerItem as RecyclerItem
            return recyclerItem is StickerHeaderRecyclerItem && recyclerItem.stickerId == id || recyclerItem is StickerBuyRecyclerItem && recyclerItem.pack?.id == id
        }
    }

    override fun getPositionForFraction(fraction: Float): Int {
        // Scales the fraction over the row count and clamps to the last row, e.g. 100 rows give 99
        // at fraction 1.0 and 50 at 0.5; the loop then walks back to the nearest section row at or
        // above it.
        val position = Math.min((itemCount * fraction).toInt(), itemCount - 1)
        if (position == 0) return 0
        scrollListener?.markFastScrollUsed()
        for (i in position downTo 0) {
            if (isSelectable(i)) {
                return i
            }
        }
        return position
    }

    fun setHolderCallback(holderCallback: KeyboardListener?) {
        this.holderCallback = holderCallback
    }

    fun setScrollListener(scrollListener: KeyboardAnalytics) {
        this.scrollListener = scrollListener
    }

    fun setRecentStickers(list: List<StickerItem>) {
        val items = list.mapTo(ArrayList<RecyclerItem>(list.size)) { StickerRecyclerItem(it, -1, null, "recent") }
        // When the block exists, writing starts after its header, so the existing header row is
        // kept and only sticker rows are rewritten.
        var startPosition = favoriteCount + 1
        if (recentCount == 0) {
            startPosition = favoriteCount
            items.add(0, StickerHeaderRecyclerItem(AppContextHolder.context.getString(R.string.stickers_keyboard_recently_used), -1))
        }
        // Grows the block by just the missing rows: with recentCount 5 (header plus four) and six
        // stickers, two rows are inserted at startPosition, recentCount becomes 7, and replace
        // then writes all six from startPosition; on first creation the whole list, header first,
        // is inserted.
        if (recentCount < list.size + 1) {
            insertAll(startPosition, items.subList(0, list.size + 1 - recentCount))
            recentCount = list.size + 1
        }
        replace(startPosition, items)
    }

    fun setStickers(stocks: List<StickerStockItem>, recent: List<StickerItem>, favorites: List<StickerItem>) {
        clear()
        favoriteCount = 0
        recentCount = 0
        val items = ArrayList<RecyclerItem>()
        // Id -3 marks the favorites section and -1 the recent one; packs use their own id.
        if (!favorites.isEmpty()) {
            items.add(StickerHeaderRecyclerItem(AppContextHolder.context.getString(R.string.stickers_keyboard_favorites), -3))
            for (item in favorites) {
                items.add(StickerRecyclerItem(item, -3, null, "favourite"))
            }
            favoriteCount = items.size
        }
        if (!recent.isEmpty()) {
            items.add(StickerHeaderRecyclerItem(AppContextHolder.context.getString(R.string.stickers_keyboard_recently_used), -1))
            for (item in recent) {
                items.add(StickerRecyclerItem(item, -1, null, "recent"))
            }
            recentCount = items.size - favoriteCount
        }
        // A pack that is neither purchased nor purchasable is skipped with all its stickers; null
        // stickers inside a pack are dropped.
        for (stock in stocks) {
            if (stock.isPurchased) {
                items.add(StickerHeaderRecyclerItem(stock.title, stock.id))
            } else if (stock.canBePurchased()) {
                items.add(StickerBuyRecyclerItem(stock))
            } else {
                continue
            }
            for (item in stock.stickers) {
                if (item != null) {
                    items.add(StickerRecyclerItem(item, stock.id, stock, "keyboard"))
                }
            }
        }
        setItems(items)
    }

    /**
     * Section headers (type 0) and buy rows (type 2) are selectable; sticker rows (type 1) are
     * not.
     */
    override fun isSelectable(position: Int): Boolean {
        return getItemViewType(position) == 0 || getItemViewType(position) == 2
    }

    /**
     * Counts selectable rows from index 0 through position and returns that count, e.g. with
     * headers at 0 and 10, position 12 gives 2; a negative position returns 0.
     */
    override fun getSelectablePosition(position: Int): Int {
        var index = 0
        if (position >= 0) {
            var sequentialPosition = 0
            while (true) {
                if (isSelectable(index)) {
                    sequentialPosition++
                }
                if (index == position) {
                    return sequentialPosition
                }
                index++
            }
        }
        return index
    }

    fun hasFavorites(): Boolean {
        return favoriteCount > 0
    }

    fun setFavoriteStickers(list: List<StickerItem>) {
        // The header is prepended after the stickers so it ends up at index 0; favoriteCount then
        // counts it, and an empty list adds no header and leaves the count at 0.
        addAt(0, favoriteCount)
        prependAll(list.mapTo(ArrayList<RecyclerItem>(list.size)) { StickerRecyclerItem(it, -3, null, "favourite") })
        if (!list.isEmpty()) {
            prepend(StickerHeaderRecyclerItem(AppContextHolder.context.getString(R.string.stickers_keyboard_favorites), -3))
            favoriteCount = list.size + 1
        } else {
            favoriteCount = 0
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = getItemViewType(position)
        val recyclerItem = getItem(position)
        // Binds only when the view type and the item class agree; otherwise the holder is left
        // unchanged.
        if (type == 1 && recyclerItem is StickerRecyclerItem) {
            val imageHolder = holder as StickerImageHolder
            imageHolder.setItem(recyclerItem)
        } else if (type == 0 && recyclerItem is StickerHeaderRecyclerItem) {
            val headerVh = holder as StickerHeaderViewHolder
            headerVh.setItem(recyclerItem)
        } else if (type == 2 && recyclerItem is StickerBuyRecyclerItem) {
            val headerVh = holder as StickerHeaderHolder
            headerVh.setItem(recyclerItem)
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return when (type) {
            // Any type other than 1 or 2, including header type 0, gets the plain header holder.
            1 -> StickerImageHolder(group.context, holderCallback)
            2 -> StickerHeaderHolder(group.context, holderCallback)
            else -> StickerHeaderViewHolder(group.context)
        }
    }
}
