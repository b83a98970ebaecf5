package com.vk.discover

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.articles.cache.UrlProvider
import com.vk.core.fragments.BaseFragment2
import com.vk.discover.holders.DiscoverItemHolder
import com.vk.discover.holders.LikeMediaHolder
import com.vk.discover.holders.MediaHolder
import com.vk.dto.common.Image
import com.vk.dto.discover.DiscoverItem
import com.vk.lists.BaseListAdapter
import com.vk.navigation.ScrollToTop
import com.renrero.next.media.MediaListProvider
import com.renrero.next.media.MediaSource2
import com.renrero.next.ui.holder.BaseViewHolder

/**
 * The discover grid's cards: a post as a card of the grid's UI version (its picture, video or GIF
 * above its text), a live broadcast, or a picture alone (a post with no text) as a tile with a like.
 */
class DiscoverAdapter(
        private val fragment: BaseFragment2,
        private val config: DiscoverUiConfig,
        private val listener: MediaHolder.MediaActionListener
) : BaseListAdapter<DiscoverItem, RecyclerView.ViewHolder>(), MediaListProvider, UrlProvider {

    fun getItemAt(position: Int): DiscoverItem = getItem(position)

    fun append(page: List<DiscoverItem>) = addAll(page)

    fun findHolder(position: Int): RecyclerView.ViewHolder? = attachedRecyclerView?.findViewHolderForAdapterPosition(position)

    /** The cards that scroll themselves (a stories row) go back to their start. */
    fun scrollToTop() {
        val list = attachedRecyclerView ?: return
        for (i in 0 until list.childCount) {
            (list.getChildViewHolder(list.getChildAt(i)) as? ScrollToTop)?.scrollToTop()
        }
    }

    override fun getMediaItem(position: Int): MediaSource2? = items.items.getOrNull(position)?.attachment as? MediaSource2

    override fun getUrl(index: Int): String? = items.items.getOrNull(index)?.action

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            item.template == DiscoverItem.Template.LIVE -> TYPE_LIVE
            item.text.isNullOrEmpty() && item.image != null -> TYPE_MEDIA
            item.mediaType == Image.ConvertToImage.Type.video -> DiscoverItem.ContentType.VIDEO.ordinal
            item.mediaType == Image.ConvertToImage.Type.gif -> DiscoverItem.ContentType.GIF.ordinal
            item.image != null -> DiscoverItem.ContentType.IMAGE.ordinal
            else -> DiscoverItem.ContentType.NONE.ordinal
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_LIVE -> DiscoverItemHolder.createLive(parent, listener, fragment, config)
        TYPE_MEDIA -> LikeMediaHolder(parent, listener, config)
        else -> {
            val type = DiscoverItem.ContentType.values()[viewType]
            // The versions with comments show the post's attachment, capped at three lines of text.
            if (config.isCommentsEnabled) DiscoverItemHolder.createWithComments(parent, listener, fragment, type, config)
            else DiscoverItemHolder.create(parent, listener, fragment, type, config)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as BaseViewHolder<DiscoverItem>).bindItem(getItem(position))
    }

    private companion object {
        const val TYPE_LIVE = 10
        const val TYPE_MEDIA = 11
    }
}
