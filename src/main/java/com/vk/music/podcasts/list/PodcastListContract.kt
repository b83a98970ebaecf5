/*
 * Defines the MVP contract for a podcast episode list and a presenter that loads one owner's
 * episodes in pages of ten. The fragment that implements PodcastListView drives the presenter
 * through reload, refresh and loadMore. The presenter answers through showPage, appendTracks,
 * showError, showProgress and hideLoadingFooter. A single nullable disposable is shared state:
 * while it is set, new page and loadMore calls are ignored, and each success or failure clears it.
 * The cached page holds the loaded tracks, and loadMore appends into it, so its size gives the
 * next offset.
 */
package com.vk.music.podcasts.list

import com.vk.core.fragments.BaseFragment2
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.dto.PodcastListPage
import com.vk.music.model.MusicPlayerModel
import com.vk.music.model.MusicPlayerModel2
import com.vk.music.model.PlayerModel
import com.vk.music.model.TrackActionsModel
import com.vk.music.podcasts.single.PodcastFragment
import com.vk.mvp.MvpContract
import com.vk.mvp.MvpContract.MvpView
import com.renrero.next.api.podcasts.GetPodcastEpisodes
import com.renrero.next.api.podcasts.PodcastPageRequest
import com.renrero.next.audio.MusicTrack
import com.renrero.next.audio.player.PlayerRefer
import com.renrero.next.data.VKList
import io.reactivex.disposables.Disposable

interface PodcastListContract : MvpContract {

    companion object

    interface PodcastListView : MvpView<PodcastListPresenterApi> {
        fun showPage(page: PodcastListPage)
        fun appendTracks(list: List<MusicTrack>)
        fun showError(e: VKApiExecutionException)
        fun showProgress()
        fun hideLoadingFooter()
    }

    interface PodcastListPresenterApi : BasePresenter {
        val playlistModel: MusicPlayerModel
        val listModel: PlayerModel
        val refer: PlayerRefer?
        val hasMore: Boolean
        /**
         * Both requests read this, so it must be set before the first reload or refresh; it stays
         * 0 if never assigned.
         */
        var ownerId: Int
        fun showTrackMenu(track: MusicTrack, fragment: BaseFragment2)
        fun reload()
        fun refresh()
        fun loadMore()
    }

    class PodcastListPresenterImpl(val view: PodcastListView) : PodcastListPresenterApi {

        override val refer: PlayerRefer = PlayerRefer.PODCAST_PAGE
        override val listModel: PlayerModel = MusicPlayerModel2()
        override val playlistModel: MusicPlayerModel = TrackActionsModel()
        override var ownerId: Int = 0

        override val isRefreshEnabled = false

        override var hasMore: Boolean = false

        private var disposable: Disposable? = null

        /**
         * The last loaded first page. It is null until that page arrives and again after reload or
         * refresh, and while it is null loadMore does nothing.
         */
        private var page: PodcastListPage? = null

        private fun requestPage() {
            // Drops the call while any request is pending, including a loadMore; reload and refresh
            // cancel it first.
            if (disposable != null)
                return
            disposable =
                    PodcastPageRequest(ownerId, 10)
                            .observe()
                            .subscribe({ it ->
                                page = it
                                // A full page means more episodes may follow.
                                hasMore = (it.tracks?.size == 10)
                                page?.apply {
                                    view.showPage(this)
                                }
                                disposable = null
                            }, {
                                when (it) {
                                    is VKApiExecutionException -> view.showError(it)
                                }
                                disposable = null
                            })
        }

        override fun loadMore() {
            if (disposable != null)
                return
            page?.apply {
                // The offset is the number of tracks already held. After a full first page of 10
                // it asks for episodes from 10 onward, 10 at a time; a reply of 7 sets hasMore to
                // false.
                disposable = GetPodcastEpisodes(ownerId, tracks?.size ?: 0, 10)
                        .observe()
                        .subscribe({ it: VKList<MusicTrack> ->
                            hasMore = it.size == 10
                            page?.apply {
                                tracks?.addAll(it)
                            }
                            view.appendTracks(it)
                            disposable = null
                        }, {
                            // Only the footer is hidden on failure. The tracks already shown stay,
                            // hasMore is unchanged, and a later scroll may ask again.
                            view.hideLoadingFooter()
                            disposable = null
                        })
            }
        }

        override fun showTrackMenu(track: MusicTrack, fragment: BaseFragment2) {
            PodcastFragment.PodcastFragmentBuilder(track.ownerId, track.id)
                    .launchFragment(fragment)
        }

        /**
         * Swipe-to-refresh calls this. It cancels any pending request and starts over without
         * switching to the progress view, so the old list stays visible until showPage replaces
         * it.
         */
        override fun reload() {
            page = null
            disposable?.dispose()
            disposable = null
            requestPage()
        }

        /**
         * Same as reload, but shows the progress view first; the fragment's error retry button
         * calls this.
         */
        override fun refresh() {
            page = null
            disposable?.dispose()
            disposable = null
            view.showProgress()
            requestPage()
        }

        /**
         * When a page is already held, it only redisplays that page without a request; otherwise
         * it behaves like refresh.
         */
        override fun retry() {
            if (page == null) {
                refresh()
            } else {
                page?.also { view.showPage(it) }
            }
        }

        override fun onStart() {}

        override fun onStop() {}

        /**
         * Disposing here keeps a late reply from calling into a destroyed view.
         */
        override fun onDestroy() {
            disposable?.dispose()
            disposable = null
        }

        override fun onPause() {}

        override fun onResume() {}
    }
}
