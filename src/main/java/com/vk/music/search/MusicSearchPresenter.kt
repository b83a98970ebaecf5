/*
 * Drives music search: the query is kept in a SectionSearchSource, a SectionsPresenter loads
 * sections for it, and the presenter's callbacks become showResults and setQuery calls on attached
 * MusicSearchContract listeners. A call to search marks the query pending, so the next refresh
 * records it in the search history exactly once. A view must be attached through attach or
 * attachView before section callbacks reach it. saveState and restoreState round-trip the results
 * flag together with the presenter and history state.
 */
package com.vk.music.search

import android.os.Bundle
import com.vk.core.util.AppContextHolder
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.dto.MusicSearchSuggestions
import com.vk.music.dto.Section
import com.vk.music.model.MusicPlayerModel2
import com.vk.music.model.ObservableModel
import com.vk.music.model.SearchHistory
import com.vk.music.model.SearchHistoryModel
import com.vk.music.sections.SectionSearchSource
import com.vk.music.sections.SectionsPresenter
import com.vk.music.sections.SectionsView2
import com.renrero.next.audio.player.PlayerRefer
import com.renrero.next.utils.PlayerStateHelper

class MusicSearchPresenter(query: String = "",
                           forceOpenResults: Boolean = false,
                           refer: PlayerRefer = PlayerRefer.SEARCH) : ObservableModel<MusicSearchContract.Listener>(), MusicSearchContract {

    /**
     * Read-only from outside and changed only by restoreState, which falls back to false when the
     * key is missing.
     */
    var forceOpenResults = forceOpenResults
        private set

    /**
     * True from search until the next onRefresh. It decides whether a refresh records the query
     * and whether a smart suggestion is moved to the front of history.
     */
    private var pending = false

    val sectionsPresenter: SectionsPresenter

    private val sections = SectionSearchSource()
    val historyStore: SearchHistory = SearchHistoryModel(AppContextHolder.context.getSharedPreferences("music_search", 0))

    private val lifecycleModel = MusicPlayerModel2()

    val query: String
        get() = sections.query

    /**
     * Bridges SectionsPresenter callbacks to this model's observers. It is registered in attach
     * and removed in detach.
     */
    private val listener = object : SectionsView2.SectionsViewListener {

        override fun onRefresh() {
            // Example: search("rock") followed by a refresh adds "rock" to history and clears the
            // flag, so a later refresh with no new search adds nothing.
            if (pending) {
                pending = false
                historyStore.addQuery(query)
            }

            notifyObservers(object : ObservableModel.Notifier<MusicSearchContract.Listener> {
                override fun notifyObserver(listener: MusicSearchContract.Listener) {
                    listener.showResults()
                }
            })
        }

        override fun onSectionLoaded(section: Section, response: Any?) {
            // Only smart suggestion sections with a MusicSearchSuggestions response switch the
            // source context and replace the shown query with the response title. All other
            // sections are ignored.
            if (section.type === Section.Type.suggestions_smart && response is MusicSearchSuggestions) {
                sections.setSource(response.context)
                val query = response.title
                // When no typed search is pending, the suggested title is moved to the front of
                // history. Otherwise it is left alone, and onRefresh records the pending query.
                if (!pending) {
                    historyStore.pushQueryToFront(query)
                }
                notifyObservers(object : ObservableModel.Notifier<MusicSearchContract.Listener> {
                    override fun notifyObserver(listener: MusicSearchContract.Listener) {
                        listener.setQuery(query)
                    }
                })
            }
        }

        override fun onAttached(view: SectionsView2) {}

        override fun onDetached(view: SectionsView2) {}

        override fun onError(view: SectionsView2, e: VKApiExecutionException) {}
    }

    init {
        // The initial query goes through search like a typed one, so even an empty default is
        // marked pending and recorded on the first refresh.
        this.sectionsPresenter = SectionsPresenter(sections, refer, true)

        search(query)
    }

    override fun restoreState(parcelable: Bundle) {
        forceOpenResults = parcelable.getBoolean("forceOpenResults", false)
        PlayerStateHelper.restoreStates(parcelable, sectionsPresenter, historyStore)
    }

    override fun attachView(view: Any) {
        this.attach(view as MusicSearchContract.Listener)
    }

    /**
     * Mirrors attach by removing the observer and unhooking the section listener.
     */
    fun detach(view: MusicSearchContract.Listener) {
        super.removeObserver(view)
        sectionsPresenter.removeListener(listener)
    }

    override fun detachView(view: Any) {
        this.detach(view as MusicSearchContract.Listener)
    }

    override fun saveState(): Bundle {
        val bundle = Bundle()
        bundle.putBoolean("forceOpenResults", forceOpenResults)
        // restoreState reads this back through the same helper with the same presenter and history
        // objects.
        PlayerStateHelper.saveStates(bundle, sectionsPresenter, historyStore)
        return bundle
    }

    fun attach(view: MusicSearchContract.Listener) {
        super.addObserver(view)
        sectionsPresenter.addListener(listener)
    }

    fun search(query: String) {
        // Only the source query changes here. Loading, the history record and showResults all
        // happen later through the listener's onRefresh.
        pending = true
        sections.query = query
    }

    /**
     * Lifecycle handling for both the local MusicPlayerModel2 and the sections presenter is
     * delegated to PlayerStateHelper.
     */
    override fun start() {
        PlayerStateHelper.pauseAll(lifecycleModel, sectionsPresenter)
    }

    override fun stop() {
        PlayerStateHelper.stopAll(lifecycleModel, sectionsPresenter)
    }
}
