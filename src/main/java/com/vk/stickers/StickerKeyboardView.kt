/*
 * Hosts a four-column grid list with a fast scroller over it. setData, setRecentStickers and
 * setFavoriteStickers pass data straight to the adapter, setKeyboardListener and setAnalytics wire
 * the adapter's callbacks, and setPosition scrolls to a section. Once setAnalytics has been
 * called, each scroll reports the last visible position to the analytics object.
 */
package com.vk.stickers

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import com.vk.dto.stickers.StickerItem
import com.vk.dto.stickers.StickerStockItem
import com.vk.emoji.FastScroller
import com.vk.stickers.items.StickerBuyRecyclerItem
import com.vk.stickers.items.StickerHeaderRecyclerItem
import com.vk.stickers.items.StickerRecyclerItem
import com.vk.stickers.listeners.KeyboardListener

/**
 * The stickers page of the keyboard: favorites, recent, then each pack, in a grid whose headers
 * and buy rows take a whole line, with a fast scroller over it.
 */
class StickerKeyboardView(context: Context) : FrameLayout(context) {
    private val adapter = StickerListAdapter()
    private val list = StickersRecyclerView(context)
    val fastScroller = FastScroller(context)
    private var analytics: KeyboardAnalytics? = null

    init {
        val columns = 4
        list.layoutManager = GridLayoutManager(context, columns).apply {
            // Only sticker cells take a single column; every other item type spans all four, so
            // headers and buy rows get a whole line and each sticker row holds up to four
            // stickers.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int) =
                        if (adapter.getItemViewType(position) == StickerRecyclerItem.TYPE) 1 else columns
            }
        }
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Runs on every scroll event; the raw position is converted by the adapter's
                // getSelectablePosition, and with no analytics set the ?. call skips the report.
                val last = (list.layoutManager as GridLayoutManager).findLastVisibleItemPosition()
                analytics?.updateMaxPosition(adapter.getSelectablePosition(last))
            }
        })
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the list, so the scroller draws on top of it; it is then attached to the
        // same list and adapter.
        addView(fastScroller, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        fastScroller.attach(list, adapter)
    }

    fun setData(stockItems: List<StickerStockItem>, stickers: List<StickerItem>, favoriteStickers: List<StickerItem>?) {
        // A null favorites list is passed on as an empty one, so the adapter always gets a list.
        adapter.setStickers(stockItems, stickers, favoriteStickers ?: emptyList())
    }

    fun setRecentStickers(stickers: List<StickerItem>) {
        adapter.setRecentStickers(stickers)
    }

    fun setFavoriteStickers(stickers: List<StickerItem>) {
        adapter.setFavoriteStickers(stickers)
    }

    fun setKeyboardListener(listener: KeyboardListener) {
        adapter.setHolderCallback(listener)
    }

    fun setScrollListener(listener: RecyclerView.OnScrollListener) {
        // This adds rather than replaces: each call registers one more listener alongside the
        // internal one above.
        list.addOnScrollListener(listener)
    }

    fun setAnalytics(analytics: KeyboardAnalytics) {
        this.analytics = analytics
        // The same object is kept for the scroll callback in init and also given to the adapter.
        adapter.setScrollListener(analytics)
    }

    fun show() {
        // GONE rather than INVISIBLE, so the hidden page takes no space in its parent.
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    fun setFastScrollPadding(bottom: Int, top: Int) {
        // The bottom inset becomes padding on the scroller, while the top one goes through
        // setTopOffset; note that the parameters come bottom first.
        fastScroller.setPadding(0, 0, 0, bottom)
        fastScroller.setTopOffset(top)
    }

    /**
     * Scrolls to the section with that id (-3 favorites, -1 recent, else a pack's id); an id
     * with no section leaves the list where it is.
     */
    fun setPosition(sectionId: Int) {
        // Matches a header whose stickerId equals the id or a buy row whose pack id does, and the
        // first match in adapter order wins; && binds tighter than ||, so each item type is
        // checked against its own field.
        val index = adapter.items.indexOfFirst {
            it is StickerHeaderRecyclerItem && it.stickerId == sectionId || it is StickerBuyRecyclerItem && it.pack?.id == sectionId
        }
        if (index >= 0) {
            (list.layoutManager as GridLayoutManager).scrollToPositionWithOffset(index, 0)
        }
    }
}
