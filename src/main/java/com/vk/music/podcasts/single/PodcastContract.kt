/*
 * Couples a podcast episode page's view with a presenter that keeps the loaded PodcastPage and
 * runs its requests. setEpisode has to come first, because retry, run from onViewCreated, loads
 * with ownerId and episodeId. The page load and the paging load share one disposable field, which
 * canLoadMore checks and onDestroy disposes. The presenter listens to the player only between
 * onResume and onPause.
 */
package com.vk.music.podcasts.single

import com.vk.api.fave.PodcastEpisodeRequest
import com.vk.core.fragments.BaseFragment2
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.dto.PodcastPage
import com.vk.music.model.MusicPlayerModel
import com.vk.music.model.MusicPlayerModel2
import com.vk.music.model.PlayerModel
import com.vk.music.model.TrackActionsModel
import com.vk.music.podcasts.list.BasePresenter
import com.vk.mvp.MvpContract
import com.renrero.next.api.podcasts.GetPodcastEpisode
import com.renrero.next.api.podcasts.GetPodcastEpisodes
import com.renrero.next.audio.MusicTrack
import com.renrero.next.audio.player.PlayerRefer
import com.renrero.next.data.VKList
import io.reactivex.disposables.Disposable

/**
 * A podcast episode's page: the episode, the owner's other episodes, paged, and its bookmark.
 */
interface PodcastContract {

    interface PodcastView : MvpContract.MvpView<PodcastPresenter> {
        fun showError(e: VKApiExecutionException)
        fun showProgress()
        fun showPage(page: PodcastPage)
        fun updateTrack(what: MusicTrack)
        fun appendTracks(tracks: VKList<MusicTrack>)
        fun notifyTracksChanged()
        fun hideLoadingFooter()
        fun showUnfaveDone()
        fun showUnfaveFailed()
        fun showFaveDone()
        fun showFaveFailed()
    }

    /**
     * One load at a time: a page load or the next episodes while its disposable is held.
     */
    class PodcastPresenter(private val view: PodcastView) : BasePresenter {

        val playerModel: PlayerModel = MusicPlayerModel2()
        val playlistModel: MusicPlayerModel = TrackActionsModel()
        val playerCallback = PlayerRefer.PODCAST_PAGE
        var ownerId = 0
            private set
        var episodeId = 0
            private set
        var page: PodcastPage? = null
            private set

        override val isRefreshEnabled = true
        private var hasMore = false
        private var disposable: Disposable? = null

        /** The main episode's play button follows the player. */
        private val playerObserver = object : PlayerModel.PlayerModelObserver {
            override fun onStopped(playerModel: PlayerModel) = view.notifyTracksChanged()
            override fun onPlaying(playerModel: PlayerModel) = view.notifyTracksChanged()
            override fun onPaused(playerModel: PlayerModel) = view.notifyTracksChanged()
        }

        fun setEpisode(ownerId: Int, episodeId: Int) {
            this.ownerId = ownerId
            this.episodeId = episodeId
        }

        private fun load() {
            // A page load that is already running is not started twice; refresh relies on this
            // too.
            if (disposable != null) return
            disposable = GetPodcastEpisode(ownerId, episodeId, COUNT)
                    .observe()
                    .subscribe({
                        page = it
                        // A full first page means more may follow. For example, 7 episodes out of
                        // 10 turns paging off.
                        hasMore = it.tracks.size == COUNT
                        disposable = null
                        view.showPage(it)
                    }, {
                        disposable = null
                        // Other errors leave the view as it was, with the progress still showing
                        // if retry started it.
                        if (it is VKApiExecutionException) view.showError(it)
                    })
        }

        /** Shows the page kept, or loads it with the progress shown. */
        override fun retry() {
            val kept = page
            if (kept != null) {
                // The kept page is shown again without a request, as when the view is recreated
                // after the page loaded.
                view.showPage(kept)
            } else {
                view.showProgress()
                load()
            }
        }

        /** Pull to refresh: the page stays on screen while it loads again. */
        fun refresh() = load()

        /**
         * True only with a page loaded, a last page that came back full, and no load running.
         */
        fun canLoadMore() = hasMore && disposable == null && page != null

        /**
         * The owner's episodes after those shown; the page's own episode and those already there
         * are left out (the page's list skips its episode, the owner's list does not).
         */
        fun loadMore() {
            val current = page ?: return
            // The offset is the number of episodes already held, so the next page starts after
            // them.
            disposable = GetPodcastEpisodes(ownerId, current.tracks.size, COUNT)
                    .observe()
                    .subscribe({ list: VKList<MusicTrack> ->
                        hasMore = list.size == COUNT
                        disposable = null
                        val more = VKList<MusicTrack>()
                        // Drops, by equals, the page's main episode and any episode already
                        // listed; only new ones are added to both the page and the view.
                        list.filterTo(more) { it != current.track && !current.tracks.contains(it) }
                        current.tracks.addAll(more)
                        view.appendTracks(more)
                    }, {
                        disposable = null
                        // A failed page only hides the loading footer. hasMore is kept, so
                        // scrolling can ask again.
                        view.hideLoadingFooter()
                    })
        }

        fun playTrack(track: MusicTrack, tracks: List<MusicTrack>) {
            playerModel.playTracks(track, tracks, PlayerRefer.PODCAST_PAGE)
        }

        fun openEpisode(track: MusicTrack, fragment: BaseFragment2) {
            PodcastFragment.PodcastFragmentBuilder(track.ownerId, track.id).launchFragment(fragment)
        }

        /** Adds the episode to the bookmarks or takes it out; the page's listeners hear of it too. */
        fun toggleFave(track: MusicTrack) {
            // A missing podcastInfo counts as not bookmarked, so the toggle adds the episode.
            val add = track.podcastInfo?.isFavorite != true
            PodcastEpisodeRequest(track.ownerId, track.id, add)
                    .toObservable()
                    .subscribe({
                        // The flag changes only after the request succeeds, and the view then
                        // redraws that track.
                        track.podcastInfo?.isFavorite = add
                        view.updateTrack(track)
                        if (add) view.showFaveDone() else view.showUnfaveDone()
                    }, {
                        if (add) view.showFaveFailed() else view.showUnfaveFailed()
                    })
        }

        override fun onResume() {
            // The play button follows the player only while the screen is resumed.
            playerModel.addListener(playerObserver)
        }

        override fun onPause() {
            playerModel.removeListener(playerObserver)
        }

        override fun onStop() {}

        override fun onDestroy() {
            // Disposing a running load keeps its callbacks from reaching a destroyed view.
            disposable?.dispose()
            disposable = null
        }

        companion object {
            /**
             * The page size of both requests; only a page of exactly this many keeps paging on.
             */
            private const val COUNT = 10
        }
    }
}
