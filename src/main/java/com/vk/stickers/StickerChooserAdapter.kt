/*
 * Drives a horizontal strip of tabs: an optional favorites tab and an optional recent tab come
 * first, then one tab per sticker pack, then a settings tab at the end. updateItems rebuilds the
 * whole list and picks a starting selectedId. setFavoritesVisible and setRecentVisible add or
 * remove a special tab later, and setSelectedId moves the selected flag from one item to another.
 * scrollToStickerId moves the strip by comparing the target's position with the position of
 * selectedId, so that field is the state shared by selection and scrolling. Each view holder draws
 * a tinted icon for a special id or loads the pack image, and reports taps to ChooserListener.
 */
package com.vk.stickers

import android.content.Context
import android.content.res.ColorStateList
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSmoothScroller
import android.support.v7.widget.RecyclerView
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.ViewGroup
import com.facebook.drawee.drawable.ScalingUtils
import com.vk.core.checkbox.TintedDrawable
import com.vk.core.util.Screen
import com.vk.dto.stickers.StickerStockItem
import com.vk.extensions.setClickActionSafe
import com.vk.imageloader.view.VKImageView
import com.vk.lists.BaseListAdapter
import com.vk.stickers.items.StickerNavigationRecyclerItem
import com.renrero.next.stickers.StickersMod

class StickerChooserAdapter constructor(
    private val context: Context,
    private val chooserListener: ChooserListener
) : BaseListAdapter<StickerNavigationRecyclerItem, RecyclerView.ViewHolder>() {
    /**
     * Receives taps from the view holders. Every tab except settings (-2) is reported through
     * onStickerChosen, including the recent (-1) and favorites (-3) tabs.
     */
    interface ChooserListener {
        fun onStickerChosen(stickerId: Int)
        fun onSettingsClicked()
    }

    /**
     * Two scroll requests less than this many milliseconds apart jump straight to the target
     * instead of animating.
     */
    private val scrollThrottleMs = 100
    /**
     * Wall-clock time of the last scroll request. Starting at 0 makes the first request animate.
     */
    private var lastScrollTime = 0L
    /**
     * These flags let setRecentVisible and setFavoritesVisible skip calls that would not change
     * anything.
     */
    private var recentVisible = false
    private var favoritesVisible = false
    // Special ids: -1 recent, -2 settings, -3 favorites
    private var selectedId: Int = -3

    /**
     * One scroller is reused for every animated scroll. Its speed is 100 divided by densityDpi
     * milliseconds per pixel, so at 480 dpi it is about 0.21 ms per pixel. The target tab snaps to
     * the start edge.
     */
    private val smoothScroller = object : LinearSmoothScroller(context) {
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float =
            100f / displayMetrics!!.densityDpi

        override fun getHorizontalSnapPreference(): Int = SNAP_TO_START
    }

    /**
     * Looks up the currently flagged item and the item with the requested id. If both have the
     * same id, or both are missing, it returns early and selectedId stays as it was. Otherwise it
     * hands addWithCallback copies with the flag cleared on the old item and set on the new one.
     */
    fun setSelectedId(stickerId: Int) {
        val stickerOld = findMatching { it.selected }
        val stickerNew = findMatching { it.stickerId == stickerId }

        if (stickerOld?.stickerId == stickerNew?.stickerId) {
            return
        }

        addWithCallback(stickerOld,
            { it.copy(selected = false) }
        )
        addWithCallback(stickerNew,
            { it.copy(selected = true) }
        )
        selectedId = stickerId
    }

    /**
     * Returns early when the target is already at the selected position, unless forcePosition is
     * true. Moving right targets one tab before the new one, so the previous tab stays visible:
     * posNew 5 gives 4. Moving left places the new tab near the right edge: posNew 10 with first
     * visible 12 and last fully visible 17 gives 10 - 5 + 1 = 6. Both results are clamped to 0.
     */
    fun scrollToStickerId(stickerId: Int, forcePosition: Boolean) {
        var posNew = indexOfMatching { it.stickerId == stickerId }
        val posCurrent = indexOfMatching { it.stickerId == selectedId }

        if (posNew == posCurrent && !forcePosition) return

        // The adapter must be attached to a RecyclerView that uses a LinearLayoutManager, or the
        // !! or the cast throws.
        val layoutManager = recyclerView!!.layoutManager as LinearLayoutManager

        var scrollTo = 0
        if (posNew >= posCurrent)
            scrollTo = Math.max(0, --posNew)
        else if (posNew < posCurrent) {
            scrollTo = Math.max(0,
                posNew - (layoutManager.findLastCompletelyVisibleItemPosition() -
                        layoutManager.findFirstVisibleItemPosition()) + 1
            )
        }

        val now = System.currentTimeMillis()
        // lastScrollTime is updated on every call. A steady burst of calls, each within 100 ms of
        // the last, keeps jumping and never animates.
        if (lastScrollTime + scrollThrottleMs > now) {
            layoutManager.scrollToPositionWithOffset(scrollTo, 0)
        } else {
            smoothScroller.setTargetPosition(scrollTo)
            layoutManager.startSmoothScroll(smoothScroller)
        }
        lastScrollTime = now
    }

    /**
     * Builds the tabs in this order: favorites, recent, packs, settings. The default selection is
     * favorites if shown, else recent, else the first pack.
     */
    fun updateItems(items: List<StickerStockItem>, withRecent: Boolean, withFavorites: Boolean) {
        val recyclerItems = mutableListOf<StickerNavigationRecyclerItem>()
        favoritesVisible = withFavorites
        recentVisible = withRecent
        if (withFavorites) {
            recyclerItems.add(
                StickerNavigationRecyclerItem(
                    null,
                    -3
                )
            )
            selectedId = -3
            favoritesVisible = true
        }

        if (withRecent) {
            recyclerItems.add(
                StickerNavigationRecyclerItem(
                    null,
                    -1
                )
            )
            if (!withFavorites) {
                selectedId = -1
            }
            recentVisible = true
        }

        if (!withFavorites && !withRecent && items.isNotEmpty()) {
            selectedId = items[0].id
        }

        for (item in items) {
            recyclerItems.add(
                StickerNavigationRecyclerItem(
                    item.getIconUrl(StickerConfig.iconSize),
                    item.id
                )
            )
        }
        recyclerItems.add(
            StickerNavigationRecyclerItem(
                null,
                -2
            )
        )
        setItems(recyclerItems)

        // If no tab carries the chosen id, for example with no special tabs and no packs,
        // selection falls back to -3 when favorites are shown and to -1 otherwise.
        if (findMatching { it.stickerId == selectedId } == null) {
            selectedId = if (favoritesVisible) {
                -3
            } else {
                -1
            }
        }
    }

    /**
     * Hiding removes index 0, so it relies on the favorites tab being first. If favorites was
     * selected, selection moves to recent, and scrollToSelected flags that tab and scrolls to it.
     */
    fun setFavoritesVisible(visible: Boolean) {
        if (favoritesVisible != visible) {
            if (visible) {
                prepend(
                    StickerNavigationRecyclerItem(
                        null,
                        -3
                    )
                )
            } else {
                removeAt(0)
                if (selectedId == -3) {
                    selectedId = -1
                    scrollToSelected()
                }
            }
            favoritesVisible = visible
        }
    }

    fun getSelectedItemId(): Int {
        return selectedId
    }

    /**
     * Showing prepends the recent tab at index 0, ahead of favorites if that tab is present.
     * Hiding finds the tab by id. selectedId is left unchanged.
     */
    fun setRecentVisible(visible: Boolean) {
        if (recentVisible != visible) {
            if (visible) {
                prepend(
                    StickerNavigationRecyclerItem(
                        null,
                        -1
                    )
                )
            } else {
                removeAt(indexOfMatching { it.stickerId == -1 })
            }
            recentVisible = visible
        }
    }

    fun scrollToSticker(stickerId: Int) {
        scrollToStickerId(stickerId, false)
    }

    /**
     * Flags the favorites tab as selected without changing selectedId or clearing the flag on any
     * other item.
     */
    fun selectDefault() {
        addWithCallback(findMatching { it.stickerId == -3 },
            { it.copy(selected = true) }
        )
    }

    /**
     * Flags the tab matching selectedId and scrolls with forcePosition true, so it scrolls even
     * when the positions already match. It does nothing if no tab has that id.
     */
    fun scrollToSelected() {
        findMatching { it.stickerId == selectedId }?.let {
            addWithCallback(it,
                { it.copy(selected = true) }
            )
            scrollToStickerId(it.stickerId, true)
        }
    }

    override fun getItemViewType(position: Int): Int = 0

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder is always a StickerViewHolder, because onCreateViewHolder creates no other
        // type.
        val viewHolder = holder as StickerViewHolder
        val item = getItem(position)
        viewHolder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StickerViewHolder(parent.context, chooserListener)
    }

    /**
     * The item view is a VKImageView built in code with fixed padding and image size, not inflated
     * from a layout.
     */
    inner class StickerViewHolder(context: Context, chooserListener: ChooserListener) :
        RecyclerView.ViewHolder(VKImageView(context)) {
        /**
         * Image URL last loaded into this view, so rebinding the same pack skips the reload.
         * Special tabs reset it to null so that a recycled view loads its pack image again.
         */
        private var loadedUrl: String? = null

        /**
         * Set by bind and read by the click handler, so bind must run before a tap can be handled.
         */
        private lateinit var item: StickerNavigationRecyclerItem

        init {
            with(this.itemView as VKImageView) {
                this.setPadding(
                    Screen.dp(12),
                    0,
                    Screen.dp(12),
                    0
                )
                this.setImageSize(
                    Screen.dp(48),
                    Screen.dp(40)
                )
                this.setActualScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
            }

            this.itemView.setClickActionSafe {
                if (item.stickerId != -2) {
                    chooserListener.onStickerChosen(item.stickerId)
                } else {
                    chooserListener.onSettingsClicked()
                }
            }
        }

        fun bind(item: StickerNavigationRecyclerItem) {
            this.item = item
            // The favorites and recent icons use a ColorStateList that is accent blue in the
            // selected state and light gray otherwise. The empty state array matches any state, so
            // it must come after the selected entry.
            if (item.stickerId == -3) {
                (this.itemView as VKImageView).setImageDrawable(
                    TintedDrawable(
                        ContextCompat.getDrawable(
                            this.itemView.context,
                            StickerResources.Drawable2.ic_favorite_outline_24
                        )!!, ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_selected),
                                intArrayOf()
                            ),
                            intArrayOf(
                                ContextCompat.getColor(
                                    this.itemView.context,
                                    StickerResources.Color2.accent_blue
                                ), ContextCompat.getColor(
                                    this.itemView.context,
                                    StickerResources.Color2.light_gray
                                )
                            )
                        )
                    )
                )
                loadedUrl = null
            } else if (item.stickerId == -1) {
                (this.itemView as VKImageView).setImageDrawable(
                    TintedDrawable(
                        ContextCompat.getDrawable(
                            this.itemView.context,
                            StickerResources.Drawable2.ic_recent_outline_24
                        )!!, ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_selected),
                                intArrayOf()
                            ),
                            intArrayOf(
                                ContextCompat.getColor(
                                    this.itemView.context,
                                    StickerResources.Color2.accent_blue
                                ), ContextCompat.getColor(
                                    this.itemView.context,
                                    StickerResources.Color2.light_gray
                                )
                            )
                        )
                    )
                )
                loadedUrl = null
            } else if (item.stickerId == -2) {
                (this.itemView as VKImageView).setImageDrawable(
                    TintedDrawable(
                        ContextCompat.getDrawable(
                            getContext(),
                            StickerResources.Drawable2.ic_settings_24
                        )!!, ContextCompat.getColor(
                            getContext(),
                            StickerResources.Color2.light_gray
                        )
                    )
                )
                loadedUrl = null
            } else if (loadedUrl != item.image) {
                with(this.itemView as VKImageView) {
                    val url = item.image
                    this.load(url)
                    StickersMod.loadIfSova(this, url)
                }
                loadedUrl = item.image
            }
            // The settings tab gets the theme's selectableItemBackground, resolved through
            // TypedValue. Every other tab gets sticker_tab.
            if (item.stickerId == -2) {
                val typedValue = TypedValue()
                this.itemView.context.theme.resolveAttribute(
                    StickerResources.Attr.selectableItemBackground,
                    typedValue,
                    true
                )
                this.itemView.setBackgroundResource(typedValue.resourceId)
            } else {
                this.itemView.setBackgroundResource(StickerResources.Drawable2.sticker_tab)
            }

            // Set last so that the state-dependent icon tint and background match the item's
            // selected flag.
            this.itemView.isSelected = item.selected
        }

        private fun getContext(): Context {
            return this.itemView.context
        }
    }
}
