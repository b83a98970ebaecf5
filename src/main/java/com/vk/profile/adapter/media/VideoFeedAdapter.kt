package com.vk.profile.adapter.media

import android.support.v7.widget.RecyclerView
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
import me.brasavel.appkit.c.c
import me.brasavel.appkit.c.e
import me.brasavel.appkit.views.UsableRecyclerView

/**
 * Horizontal video strip for the presenter's owner, loaded in pages of 20.
 */
class VideoFeedAdapter(private val presenter: BaseProfilePresenter<*>, list: List<VideoFile>) : UsableRecyclerView.a_2(), me.brasavel.appkit.c.c.a_2<VideoFile>, UsableRecyclerView.h {
    override fun a(list: List<VideoFile>) { }

    override fun A_(): Boolean = false

    override fun g() {
        loader.d()
    }

    protected val loader: me.brasavel.appkit.c.c<VideoFile> = c(this, 20)

    override fun a(index: Int, avatarSize: Int): String = loader.a()[index].thumbUrl

    override fun g_() {
        notifyDataSetChanged()
    }

    private var isLoading: Boolean = false

    init {
        // The passed-in list becomes the first page, and more is assumed to be available.
        loader.a(list, true)
    }

    protected fun setLoading(loading: Boolean) {
        isLoading = false
    }

    override fun h() {}

    override fun b(index: Int): Int = 1

    override fun b(count: Int, offset: Int) {
        VideoApi.get(presenter.ownerId, 0, count, offset)
                .buildCall(object : ApiCallback<Any> {
                    override fun onError(e: VKApiExecutionException) {
                        setLoading(false)
                    }


                    override fun onSuccess(result: Any) {
                        @Suppress("UNCHECKED_CAST")
                        result as VKList<VideoFile>
                        setLoading(false)

                        // More pages are reported while getTotal() exceeds the sizes of loader.a()
                        // and loader.b() plus this page.
                        loader.a(result, result.getTotal() > loader.a().size + loader.b().size + result.size)
                    }
                }).execute()
        // z_ reports this flag while the request runs; both callbacks clear it through setLoading.
        isLoading = true
    }

    override fun z_(): Boolean = isLoading

    override fun d() {
        // getItemCount and binding read this same list, so after clearing, the count is zero.
        loader.a().clear()
    }

    override fun getItemCount(): Int = loader.a().size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as VideoViewHolder).bindItem(loader.a()[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = VideoViewHolder(parent)


    inner class VideoViewHolder constructor(parent: ViewGroup) : BaseViewHolder<Any>(R.layout.profile_video_item, parent.context), UsableRecyclerView.c {
        private val photo: VKImageView = findView(R.id.photo)
        private val title: TextView = findView(R.id.title)
        private val duration: TextView = findView(R.id.attach_duration)


        init {
            // Every cell gets the same fixed size, set once at creation and not in bind.
            itemView.layoutParams = RecyclerView.LayoutParams(e.a(200f), e.a(152f))
        }

        override fun bind(item: Any?) {
            val file = item as VideoFile
            title.text = file.title
            val isLiveStream = file.isLive()
            val isLiveStreamUpcoming = file.isUpcoming()
            val durationStr: String
            // Upcoming is checked before live, so an upcoming stream shows the upcoming label and
            // no live icon.
            if (isLiveStreamUpcoming) {
                durationStr = getString(R.string.video_live_upcoming)
            } else if (isLiveStream) {
                val string = getString(R.string.video_live)
                durationStr = string.uppercase()
            } else {
                durationStr = TimeFormatter.formatDuration(file.duration)
            }
            duration.text = durationStr
            duration.setCompoundDrawablesWithIntrinsicBounds(if (isLiveStream && !isLiveStreamUpcoming)
                R.drawable.attach_video_live
            else
                0, 0, 0, 0)
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. The label is hidden only for a non-live
            // video with zero duration, and it keeps its layout space.
            duration.visibility = if (isLiveStream || isLiveStreamUpcoming || file.duration != 0)
                0
            else
                4
            photo.load(file.thumbUrl)
        }

        override fun q_() {
            val builder = PostViewFragment.PostViewBuilder(item as VideoFile)
                    .setReferrer(presenter.referrer)
                    .setCommentsEnabled(true)

            builder.show(itemView.context)
        }


    }
}
