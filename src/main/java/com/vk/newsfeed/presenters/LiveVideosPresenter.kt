package com.vk.newsfeed.presenters

import android.os.Bundle
import com.vk.dto.newsfeed.Owner
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Videos
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.SearchContract
import com.renrero.next.api.models.StreamSearchOptions
import com.renrero.next.api.models.VideoOwner
import com.renrero.next.api.video.GetRecommendedLiveVideos
import com.renrero.next.api.video.GetStreamSearchOptions
import com.renrero.next.attachments.VideoAttachment
import com.renrero.next.utils.L
import io.reactivex.Observable
import org.json.JSONObject

/**
 * The stream filter screen's list: the live broadcasts the server recommends for the chosen
 * stream type (video.getRecommendedLiveVideos, one page), each as a video entry of its owner; the
 * filters offered come from video.getStreamSearchOptions.
 */
class LiveVideosPresenter(private val view: SearchContract.View) : NewsfeedPresenter(view), SearchContract.Presenter, PaginationHelper.PageLoader<List<NewsEntry>> {

    private var filters: JSONObject? = null
    private var optionsLoaded = false

    override fun getTitle(): String = "live"

    override fun getSubtitle(): String? = null

    override fun createPreloadCallback(): PaginationHelper {
        return PaginationHelper.builder(this).setReloadOnBind(shouldReloadOnBind()).bind(view.paginatedView)
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        super.restoreState(savedInstanceState)
        if (!optionsLoaded) {
            optionsLoaded = true
            view.addDisposable(GetStreamSearchOptions().toObservable().subscribe({
                view.applySearchOptions(it as StreamSearchOptions)
            }, { L.d(it) }))
        }
    }

    /** A null type shows every kind of broadcast. */
    override fun onFilterSelected(groupId: String?, type: String?) {
        filters = if (type != null) JSONObject().put("stream_type", type) else null
        view.scrollToTop()
        paginationHelper?.reload()
    }

    @Suppress("UNCHECKED_CAST")
    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<List<NewsEntry>> {
        val videos = GetRecommendedLiveVideos(null, null, filters).toObservable() as Observable<List<VideoOwner>>
        return videos.map { list -> list.map { toEntry(it) } }
    }

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<List<NewsEntry>> {
        return loadNext(0, helper)
    }

    override fun onNewData(observable: Observable<List<NewsEntry>>, isReload: Boolean, helper: PaginationHelper) {
        view.addDisposable(observable.subscribe({
            // The server gives the recommended broadcasts as one list.
            helper.setCanLoadMore(false)
            // A reload's page replaces the list here, on the main thread, so overlapping reloads leave one copy.
            if (isReload) clear()
            updateEntries(it)
        }, { L.d(it) }))
    }

    private fun toEntry(live: VideoOwner): NewsEntry {
        val video = live.video
        val owner = when {
            live.user != null -> Owner(live.user.uid, live.user.fullName, live.user.photo)
            live.group != null -> Owner(-live.group.id, live.group.name, live.group.photo)
            else -> null
        }
        return Videos(video.ownerId, owner, video.date, arrayListOf(VideoAttachment(video)))
    }
}
