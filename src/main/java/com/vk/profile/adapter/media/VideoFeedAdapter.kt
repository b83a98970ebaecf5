/*
 * Shows an owner's videos as a horizontal list of fixed-size cards and opens a tapped one in a
 * post view. Unlike the other feed adapters, it keeps its own Preloader with pages of 20. In init,
 * the Preloader is seeded with the given list and marked as having more. Every count, bind and
 * thumbnail URL is read from loader.getData(). loadData fetches a page through VideoApi and passes
 * it to the loader, while isDataLoading reports the isLoading flag set around that request.
 */
package com.vk.profile.adapter.media

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.api.base.ApiCallback
import com.vk.dto.common.VideoFile
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.imageloader.view.VKImageView
import com.vk.profile.presenter.BaseProfilePresenter
import com.renrero.next.R
import com.renrero.next.api.video.VideoApi
import com.renrero.next.cache.TimeFormatter
import com.renrero.next.data.VKList
import com.renrero.next.fragments.PostViewFragment
import com.renrero.next.ui.holder.BaseViewHolder
import me.brasavel.appkit.c.Preloader
import me.brasavel.appkit.c.ViewHelper
import me.brasavel.appkit.views.UsableRecyclerView

class VideoFeedAdapter(private val presenter: BaseProfilePresenter<*>, list: List<VideoFile>) : UsableRecyclerView.a_2(), me.brasavel.appkit.c.Preloader.Callback<VideoFile>, UsableRecyclerView.h {
    /**
     * Appends need no work here because items are read straight from loader.getData(), not from a
     * separate display list.
     */
    override fun onAppendItems(list: List<VideoFile>) { }

    override fun isRefreshing(): Boolean = false

    override fun onScrolledToLastItem() {
        // Scrolling to the end is forwarded to the loader, which holds the paging state.
        loader.onScrolledToLastItem()
    }

    protected val loader: me.brasavel.appkit.c.Preloader<VideoFile> = Preloader(this, 20)

    override fun getImageURL(index: Int, avatarSize: Int): String = loader.getData()[index].thumbUrl

    /**
     * Redraws every card, since positions map directly into loader.getData().
     */
    override fun updateList() {
        notifyDataSetChanged()
    }

    private var isLoading: Boolean = false

    init {
        // The initial list is shown at once and marked as having more pages.
        loader.onDataLoaded(list, true)
    }

    protected fun setLoading(loading: Boolean) {
        isLoading = false
    }

    override fun onPageLoaded() {}

    override fun getImageCountForItem(index: Int): Int = 1

    override fun loadData(count: Int, offset: Int) {
        VideoApi.get(presenter.ownerId, 0, count, offset)
                .buildCall(object : ApiCallback<Any> {
                    override fun onError(e: VKApiExecutionException) {
                        setLoading(false)
                    }


                    override fun onSuccess(result: Any) {
                        @Suppress("UNCHECKED_CAST")
                        result as VKList<VideoFile>
                        setLoading(false)

                        // More pages are reported while getTotal() exceeds the sizes of loader.getData()
                        // and loader.getPreloadedData() plus this page.
                        loader.onDataLoaded(result, result.getTotal() > loader.getData().size + loader.getPreloadedData().size + result.size)
                    }
                }).execute()
        // isLoading is raised after execute() is called and cleared by either callback through
        // setLoading.
        isLoading = true
    }

    override fun isDataLoading(): Boolean = isLoading

    override fun onClearItems() {
        // Clears the loader's own list, which is also the list getItemCount reads.
        loader.getData().clear()
    }

    override fun getItemCount(): Int = loader.getData().size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as VideoViewHolder).bindItem(loader.getData()[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = VideoViewHolder(parent)


    inner class VideoViewHolder constructor(parent: ViewGroup) : BaseViewHolder<Any>(R.layout.profile_video_item, parent.context), UsableRecyclerView.Clickable {
        private val photo: VKImageView = findView(R.id.photo)
        private val title: TextView = findView(R.id.title)
        private val duration: TextView = findView(R.id.attach_duration)


        init {
            // Each card is a fixed 200 x 152 dp, whatever the video.
            itemView.layoutParams = RecyclerView.LayoutParams(ViewHelper.dp(200f), ViewHelper.dp(152f))
        }

        override fun bind(item: Any?) {
            val file = item as VideoFile
            title.text = file.title
            val isLiveStream = file.isLive()
            val isLiveStreamUpcoming = file.isUpcoming()
            val durationStr: String
            // Upcoming is checked first, so a video that is both live and upcoming shows the
            // upcoming label without the live icon.
            if (isLiveStreamUpcoming) {
                durationStr = getString(R.string.video_live_upcoming)
            } else if (isLiveStream) {
                val string = getString(R.string.video_live)
                durationStr = string.uppercase()
            } else {
                durationStr = TimeFormatter.formatDuration(file.duration)
            }
            duration.text = durationStr
            // The live icon appears only for a live stream that has started; passing 0 removes any
            // icon left over from a recycled card.
            duration.setCompoundDrawablesWithIntrinsicBounds(if (isLiveStream && !isLiveStreamUpcoming)
                R.drawable.attach_video_live
            else
                0, 0, 0, 0)
            // The label is hidden only for a non-live
            // video with zero duration, and it keeps its layout space.
            duration.visibility = if (isLiveStream || isLiveStreamUpcoming || file.duration != 0)
                View.VISIBLE
            else
                View.INVISIBLE
            photo.load(file.thumbUrl)
        }

        override fun onClick() {
            // Opens the video in a post view with comments enabled, passing on the presenter's
            // referrer.
            val builder = PostViewFragment.PostViewBuilder(item as VideoFile)
                    .setReferrer(presenter.referrer)
                    .setCommentsEnabled(true)

            builder.show(itemView.context)
        }


    }
}
