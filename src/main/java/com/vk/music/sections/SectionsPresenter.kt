/*
 * Loads catalog sections page by page through a SectionsLoader and publishes results to
 * SectionsViewListener observers. refresh fetches the first page into SectionsLoadHandler,
 * hideLoading fetches later pages into LoadMoreHandler, and each handler writes into the shared
 * dataContainer before dispatching an action back through dispatchToListeners. The container's
 * title field serves as the paging cursor, so showLoading clears it to restart and isLoading
 * reports whether more pages remain. saveState and restoreState keep the container in CacheStorage
 * and player states in a Bundle. Playing a section can also fetch more of its tracks for the
 * player.
 */
package com.vk.music.sections

import android.annotation.SuppressLint
import android.os.Bundle
import com.vk.common.cache.CacheStorage
import com.vk.core.util.RxErrors
import com.vk.music.dto.Section
import com.vk.music.model.MusicPlayerModel
import com.vk.music.model.MusicPlayerModel2
import com.vk.music.model.ObservableModel
import com.vk.music.model.PlayerModel
import com.vk.music.model.TrackActionsModel
import com.vk.music.playlist.menu.PlaylistAction
import com.vk.music.playlist.menu.PlaylistMenuPresenter
import com.renrero.next.api.audio.CatalogBlockRequests
import com.renrero.next.audio.MusicTrack
import com.renrero.next.audio.player.MediaPlayerHelperI
import com.renrero.next.audio.player.PlayerRefer
import com.renrero.next.utils.PlayerStateHelper
import com.vk.music.sections.SectionsView2.SectionsViewListener
import io.reactivex.disposables.Disposable

@SuppressLint("CheckResult")
class SectionsPresenter(private val provider: SectionsLoader, private val playerHelper: MediaPlayerHelperI.PlayerCallback, private val reloadOnStart: Boolean = false, private val sectionId: Int = 0) : ObservableModel<SectionsViewListener>(), SectionsView2 {
    /**
     * One cache entry per loader class, so presenters sharing a loader class share saved sections.
     */
    private val cacheKey = provider.javaClass.canonicalName + "_SECTIONS_KEY"
    private var loadDisposable: Disposable? = null
    private var loadMoreDisposable: Disposable? = null
    /**
     * Set by hideLoading and cleared only by the load-more handlers, so one page request runs at a
     * time.
     */
    internal var loading = false
    /**
     * Replaced wholesale by restoreState; its title holds the nextFrom cursor, not a display
     * title.
     */
    internal var dataContainer = MusicSectionsModelDataContainer()
    var sectionTitle: String? = null

    override fun getTitle(): String? = sectionTitle

    private val listModel = TrackActionsModel()
    private val sectionsModel = MusicPlayerModel2()
    private val playlistPresenter = PlaylistMenuPresenter(playerHelper)

    override fun getSectionModel(): MusicPlayerModel = listModel
    override fun getTrackList(): PlayerModel = sectionsModel
    override fun getPlaylistController(): PlaylistAction = playlistPresenter
    override fun getSections(): ArrayList<Section>? = dataContainer.sections

    // Replaces each non-empty audio list section with a header entry followed by one entry per track
    internal fun expandAudioSections(list: ArrayList<Section>): ArrayList<Section> {
        val withFooters = ArrayList<Section>()
        for (it in list) {
            if (it.type == Section.Type.audios_list && it.tracks?.isNullOrEmpty() == false) {
                withFooters.add(Section(Section.Type.fake_audio_header, it.title).apply { id = ""; subtitle = it.subtitle })
                var audioIndex = 0
                // Example: an audio list with 3 tracks becomes a header plus 3 fake_audio entries
                // with trackIndex 0, 1, 2, each pointing at the same tracks list.
                it.tracks?.forEach { _ ->
                    withFooters.add(Section(Section.Type.fake_audio, "").apply { id = ""; total = 1; tracks = it.tracks; trackIndex = audioIndex++ })
                }
            } else {
                withFooters.add(it)
            }
        }
        return withFooters
    }

    override fun restoreState(b: Bundle) {
        // Only the first saved container is used; an empty cache leaves the current data and
        // player states untouched.
        CacheStorage.load<MusicSectionsModelDataContainer>(cacheKey).subscribe { saved ->
            if (saved.isNotEmpty()) {
                dataContainer = saved[0]
                PlayerStateHelper.restoreStates(b, sectionsModel, listModel)
            }
        }
    }

    override fun showTrack(section: Section, track: MusicTrack?, shuffle: Boolean) {
        // A copy, so the player and TrackListHandler compare against this exact list rather than
        // the section's.
        val tracks = section.tracks?.let { ArrayList(it) }
        sectionsModel.playTracks(track, tracks, PlayerRefer.fromString(section.referrer))
        MusicPlayerModel2.setSectionId(section.id)

        // Example: 40 tracks with a non-empty nextFrom request up to 100 more; 0 tracks, 100 or
        // more, or no nextFrom makes no request.
        val needToLoad = section.nextFrom.isNullOrEmpty() == false && tracks != null && tracks.size > 0 && tracks.size < 100
        if (needToLoad) {
            CatalogBlockRequests.CatalogBlockBuilder(section.id, section.nextFrom ?: "", 100)
                    .toTracksRequest()
                    .observe()
                    .subscribe(TrackListHandler(tracks!!), RxErrors.logError())
        }
    }

    override fun showSection(section: Section, sectionFrom: Any?) {
        notifyObservers(SectionAction(section, sectionFrom))
    }
    override fun addListener(listener: SectionsViewListener) {
        super.addObserver(listener)
    }
    override fun removeListener(listener: SectionsViewListener) {
        super.removeObserver(listener)
    }

    override fun getPlayerHelper(): MediaPlayerHelperI.PlayerCallback {
        return playerHelper
    }

    fun getAudioModel(): TrackActionsModel {
        return listModel
    }

    fun getSectionsModelImpl(): MusicPlayerModel2 {
        return sectionsModel
    }

    override fun refresh() {
        // Dropping the earlier subscription keeps a stale first page from overwriting a newer one.
        loadDisposable?.dispose()
        loadDisposable = provider.loadSections(playerHelper, dataContainer.title, sectionId).subscribe(SectionsLoadHandler(this), LoadErrorHandler(this))
    }

    override fun showLoading() {
        // With the cursor cleared, refresh requests the list from its start.
        dataContainer.title = null
        dataContainer.sections = null
        refresh()
    }

    override fun hideLoading() {
        if (!loading) {
            loading = true
        } else {
            return
        }

        // Uses the cursor left by the previous page; the disposable is replaced without disposing
        // the old one, which the loading guard keeps finished.
        loadMoreDisposable = provider.loadSections(playerHelper, dataContainer.title, sectionId).subscribe(LoadMoreHandler(this), LoadMoreErrorHandler(this))
    }

    override fun isLoading(): Boolean {
        // True while a continuation cursor exists, meaning another page can be requested.
        return dataContainer.title.isNullOrEmpty() == false
    }

    override fun release() {
        loadDisposable?.dispose()
        loadMoreDisposable?.dispose()
        // ReleaseAction is sent only to presenters built with reloadOnStart.
        if (reloadOnStart) {
            notifyObservers(ReleaseAction)
        }
    }

    override fun pause() {
        PlayerStateHelper.pauseAll(sectionsModel, listModel)
    }

    override fun resume() {
        super.resume()
        // Runs after the base resume, stopping both player models.
        PlayerStateHelper.stopAll(sectionsModel, listModel)
    }

    override fun saveState(): Bundle {
        // Sections go to the cache under cacheKey; only player states travel in the returned
        // Bundle.
        CacheStorage.save(cacheKey, listOf(dataContainer))
        val b = Bundle()
        PlayerStateHelper.saveStates(b, sectionsModel, listModel)
        return b
    }

    /**
     * Lets the handlers and actions in this package reach the protected notifyObservers.
     */
    internal fun dispatchToListeners(notifier: ObservableModel.Notifier<SectionsViewListener>) {
        notifyObservers(notifier)
    }
}
