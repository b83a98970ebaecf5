/*
 * Runs the music search screen. It builds a MusicSearchView from the presenter's sections
 * presenter and history store, wraps it with a small player, and switches the view between
 * suggestions and results as queries arrive. Query text comes in through onQueryChanged and goes
 * back out through queryChangedCallback, which posts it on the event bus. The presenter holds
 * searchListener only between onStart and onStop. statesContainer is lateinit and assigned only in
 * onCreateView, so clearSearch and onQueryChanged throw if they are called before the view exists.
 */
package com.vk.search.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.fragments.BaseFragment
import com.vk.core.keyboard.KeyboardHeightProvider
import com.vk.music.search.MusicSearchContract
import com.vk.music.search.MusicSearchPresenter
import com.vk.music.search.MusicSearchView
import com.vk.music.utils.SmallPlayerController
import com.vk.reactive.EventBus
import com.vk.search.SearchListener
import com.renrero.next.audio.player.PlayerRefer

class MusicSearchFragment : BaseFragment(), SearchListener {

    override fun clearSearch() {
        statesContainer.refreshResults()
    }

    /**
     * A null query is ignored. An empty string is still passed to search and then shows
     * suggestions: "" leads to showSuggestions and "ab" leads to showResults.
     */
    override fun onQueryChanged(query: String?) {
        query?.let {
            searchState.search(it)
            if (it.isNotEmpty()) {
                statesContainer.showResults()
            } else {
                statesContainer.showSuggestions()
            }
        }
    }

    private val searchState = MusicSearchPresenter(refer = PlayerRefer.DISCOVER_SEARCH_MUSIC)
    private lateinit var statesContainer: MusicSearchView
    private val smallPlayerHelper = SmallPlayerController(false)
    /**
     * Both the view and searchListener send query edits here. The text is posted as an
     * EventSetSearchQuery, so it reaches the search host through the bus and not through a direct
     * reference.
     */
    private val queryChangedCallback: ((String) -> Unit) = { query ->
        EventBus.getBus().post(SearchEvents.EventSetSearchQuery(query))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        statesContainer = MusicSearchView(activity!!, searchState.sectionsPresenter, searchState.historyStore, queryChangedCallback)
        statesContainer.showSuggestions()
        // The wrapped view is force-unwrapped, so a null result from attachPlayer throws here.
        return smallPlayerHelper.attachPlayer(statesContainer, true)!!
    }

    override fun onDestroy() {
        smallPlayerHelper.detach()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        searchState.attach(searchListener)
    }

    override fun onStop() {
        super.onStop()
        searchState.detach(searchListener)
    }

    /**
     * This is a property initializer, so it runs during construction, before onStart can attach
     * it.
     */
    private val searchListener = object : MusicSearchContract.Listener {
        override fun onSearchTapped() {
            // A search tap posts the tabs marker only while the keyboard is visible.
            if (KeyboardHeightProvider.isKeyboardVisible) {
                EventBus.getBus().post(DiscoverSearchFragment.DiscoverSearchTabsMarker())
            }
        }

        override fun onQueryChanged(query: String) = queryChangedCallback(query)
    }
}
