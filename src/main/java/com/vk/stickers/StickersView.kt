package com.vk.stickers

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.vk.dto.stickers.StickerItem
import com.vk.dto.stickers.StickerStockItem
import com.vk.emoji.EmojiKeyboardListener
import com.vk.stickers.bridge.PurchaseHandler
import com.vk.stickers.bridge.StickerFeatures
import com.vk.stickers.listeners.KeyboardListener

/**
 * The keyboard of emoji and stickers that the write bar opens, one page each: the emoji panel, and
 * the sticker panel (favorites, recent, the user's packs and the packs offered) over a strip of
 * tabs that jump to them; and a backspace key.
 */
class StickersView(context: Context) : FrameLayout(context) {

    /**
     * What is picked on the keyboard, or from the write bar's sticker suggestions.
     */
    interface Listener {
        fun onStickerClick(stickerId: Int, sticker: StickerItem?, referrer: String?)

        fun onEmojiSelected(text: String) {}

        fun onBackspaceClick() {}

        fun getUserIds(): List<Int> = emptyList()

        /** A sticker picked from the write bar's suggestions (with its pack's id) is sent as one picked here. */
        fun onStickerSelected(packId: Int, sticker: StickerItem, referrer: String) = onStickerClick(sticker.id, sticker, referrer)

        companion object {
            @JvmField
            val EMPTY: Listener = object : Listener {
                override fun onStickerClick(stickerId: Int, sticker: StickerItem?, referrer: String?) {}
            }
        }
    }

    abstract class StickerClickListener : Listener

    private var listener: Listener = Listener.EMPTY
    private var stickersEnabled = true
    var packId = 0
        private set
    private val stickerPanel = StickerPanel()
    private val emojiPanel = EmojiKeyboardController()
    private val pager = ViewPager(context)
    private var shownStickers: List<StickerItem> = emptyList()
    private val tabs = StickerChooserAdapter(context, object : StickerChooserAdapter.ChooserListener {
        override fun onStickerChosen(stickerId: Int) {
            showPack(stickerId)
        }

        override fun onSettingsClicked() {
            StickerFeatures.get().navigator.openStickerStore(context, "keyboard")
        }
    })

    init {
        stickerPanel.setKeyboardListener(object : KeyboardListener {
            override fun onStickerClick(stickerId: Int, pack: StickerStockItem?, ref: String?) {
                if (stickersEnabled) {
                    val sticker = (pack?.stickers.orEmpty() + shownStickers).firstOrNull { it.id == stickerId }
                    listener.onStickerClick(stickerId, sticker, ref)
                }
            }

            override fun onPackButtonClick(pack: StickerStockItem?) {
                val activity = ContextUtils.findActivity(context) ?: return
                if (pack != null) {
                    PurchaseHandler(activity).purchase(pack) { StickerStore.getInstance().reloadDefault() }
                }
            }
        })
        emojiPanel.keyboardListener = EmojiKeyboardListener { listener.onEmojiSelected(it) }
        val stickersPage = FrameLayout(context)
        stickersPage.addView(stickerPanel.createView(context), LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            bottomMargin = Screen.dp(48)
        })
        stickersPage.addView(RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = tabs
        }, LayoutParams(LayoutParams.MATCH_PARENT, Screen.dp(48), Gravity.BOTTOM))
        val pages = listOf(emojiPanel.createView(context), stickersPage)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = pages.size

            override fun isViewFromObject(view: View, page: Any) = view === page

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(pages[position])
                return pages[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
                container.removeView(page as View)
            }
        }
        pager.currentItem = 1
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(Button(context).apply {
            text = "⌫"
            setOnClickListener { listener.onBackspaceClick() }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END))
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setStickersEnabled(enabled: Boolean) {
        stickersEnabled = enabled
    }

    fun showPack(packId: Int) {
        this.packId = packId
        pager.currentItem = 1
        stickerPanel.setPosition(packId)
        tabs.setSelectedId(packId)
    }

    /**
     * Shows what the sticker store holds now: the favorites, the recent stickers, the user's packs
     * and the packs it offers.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val store = StickerStore.getInstance()
        val recent = store.packStickers
        val favorites = store.recentStickers
        shownStickers = recent + favorites
        stickerPanel.setStickerData(store.stockItems + store.promotedItems, recent, favorites)
        tabs.updateItems(store.stockItems, recent.isNotEmpty(), favorites.isNotEmpty())
        stickerPanel.show()
        stickerPanel.setPosition(packId)
    }

    fun onEmojiInserted() {}

    /** Closes what the keyboard has opened over the screen: nothing, while its panels are not built. */
    fun dismiss() {}
}
