package com.vk.music.search

import com.vk.music.model.Observable

/**
 * The music search's presenter, as its screens see it: they attach while shown, and it tells them of results
 * and of a query it chose itself.
 */
interface MusicSearchContract : Observable {

    fun attachView(view: Any)

    fun detachView(view: Any)

    fun start()

    /** The search holds nothing of its own to let go of. */
    override fun release() {}

    /**
     * What a screen hears from the search: each screen takes the calls it acts on.
     */
    interface Listener {
        fun showResults() {}

        fun setQuery(query: String) {}

        fun showKeyboard() {}

        fun onSearchTapped() {}

        fun onQueryChanged(query: String) {}
    }
}
