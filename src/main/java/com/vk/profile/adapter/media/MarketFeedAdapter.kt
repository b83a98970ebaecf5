/*
 * Shows an owner's market goods as a paged list of cards, each with a title, a price and the first
 * photo. loadData requests a page, filtered by album when albumId is not negative, and hands the
 * result to the preloader inherited from ItemListAdapter. Appended pages arrive in onAppendItems,
 * which adds them to displayItems. The adapter-level width set through setPosition is pushed into
 * each MarketViewHolder on bind, so cells resize when the list reports a new width.
 * getImageCountForItem and getImageURL describe the same first photo that bind loads, at 136dp.
 */
package com.vk.profile.adapter.media

import android.os.Handler
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.base.ApiCallback
import com.vk.dto.common.Good
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R
import com.renrero.next.api.market.GetMarketItems
import com.renrero.next.data.VKList
import com.renrero.next.fragments.market.GoodFragment
import com.renrero.next.ui.adapters.ItemListAdapter
import com.renrero.next.ui.holder.BaseViewHolder
import com.renrero.next.ui.widget.HorizontalRecyclerView
import com.renrero.next.utils.BundleUtils
import me.brasavel.appkit.c.ViewHelper
import me.brasavel.appkit.views.UsableRecyclerView

class MarketFeedAdapter(private val ownerId: Int, list: List<Good>, view: UsableRecyclerView, private val albumId: Int) : ItemListAdapter<Good>(list, view, 10), HorizontalRecyclerView.PositionListener {
    // item width handed on to the holders
    private var position: Int = 0

    override fun loadData(offset: Int, count: Int) {
        // finished is raised before the request and lowered in both callbacks, so it stays true
        // only while this page is in flight.
        finished = true
        val req = when {
            albumId >= 0 -> GetMarketItems(ownerId, offset, count, albumId)
            else -> GetMarketItems(ownerId, offset, count)
        }
        req.buildCall(object : ApiCallback<Any> {
            override fun onError(e: VKApiExecutionException) {
                finished = false
            }

            override fun onSuccess(result: Any) {
                @Suppress("UNCHECKED_CAST")
                result as VKList<Good>
                finished = false
                // The second argument tells the preloader whether more pages exist: the total must
                // exceed what is held, what is preloaded and what was just received. Example: a
                // total of 25, with 10 held, none preloaded and 10 received, gives 25 > 20, so
                // more pages are reported.
                preloader.onDataLoaded(result, result.getTotal() > preloader.getData().size + preloader.getPreloadedData().size + result.size)

            }

        }).execute()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MarketViewHolder(parent)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder1 = holder as MarketViewHolder

        // The width is pushed on every bind because holders are recycled and may still carry a
        // width set before the latest setPosition call.
        holder1.setPosition(this.position)
        holder1.bindItem(displayItems[position])
    }

    inner class MarketViewHolder constructor(parent: ViewGroup) : BaseViewHolder<Any>(LayoutInflater.from(parent.context).inflate(R.layout.good_profile_holder, parent, false)), HorizontalRecyclerView.PositionListener, UsableRecyclerView.Clickable {
        override fun onClick() {
            GoodFragment.Builder(GoodFragment.Builder.Source.group_module, good)
                    .show(context)
        }

        override fun setPosition(position: Int) {
            // A repeated width is skipped so no needless layout pass is forced; a zero or negative
            // width is stored but leaves the layout params unchanged.
            if (this.position == position) {
                return
            }
            this.position = position
            if (this.position > 0) {
                itemView.layoutParams.width = position
                itemView.minimumWidth = position
                itemView.forceLayout()
            }
        }

        private val image: VKImageView = findView(R.id.image)
        private val title: TextView = findView(android.R.id.text1)
        private val subtitle: TextView = findView(android.R.id.text2)
        private var position: Int = 0
        private var good: Good? = null

        init {
            setPosition(position)
        }

        override fun bind(item: Any?) {
            good = item as Good
            title.text = good!!.title
            subtitle.text = good!!.price
            // Only the first photo is used. With no photos or an empty URL the image is cleared,
            // so a recycled cell never keeps the previous good's picture.
            if (good!!.photos != null && good!!.photos!!.isNotEmpty()) {
                val url = good!!.photos!![0].getImageByWidth(ViewHelper.dp(136f)).getUrl()
                if (!TextUtils.isEmpty(url)) {
                    image.load(url)
                    return
                }
            }
            image.clear()
        }

    }

    override fun getImageCountForItem(position: Int): Int {
        val countPosition = displayItems
        // Returns 1 only when the good has photos, matching getImageURL, which returns null for
        // the same goods.
        return if (BundleUtils.isEmpty(countPosition[position].photos)) {
            0
        } else 1

    }

    override fun onAppendItems(list: List<Good>) {
        displayItems.addAll(list)
        // If the list is still empty after appending, the next page is requested from a task
        // posted to the main thread.
        if (displayItems.size == 0) {
            Handler(Looper.getMainLooper()).post { onScrolledToLastItem() }
        }
    }

    /**
     * Stores the width reported by the horizontal list; bound cells pick it up on their next bind.
     */
    override fun setPosition(position: Int) {
        this.position = position
    }


    override fun getImageURL(index: Int, avatarSize: Int): String? {
        if (!BundleUtils.isEmpty(displayItems[index].photos)) {
            return displayItems[index].photos!![0].getImageByWidth(ViewHelper.dp(136f)).getUrl()
        }
        return null
    }
}
