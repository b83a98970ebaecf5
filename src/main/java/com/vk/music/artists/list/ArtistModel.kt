/*
 * Contract for a paged list of artist images: loadFirstPage fills items, loadNext adds pages while
 * hasMore holds, and listeners hear of a full load, of each page, or of an API error.
 */
package com.vk.music.artists.list

import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.dto.CustomImage
import com.vk.music.model.Observable

/**
 * A catalogue block's artists, loaded page by page from its cursor.
 */
interface ArtistModel : Observable {
    var nextFrom: String?
    val items: MutableList<CustomImage>
    val hasMore: Boolean

    fun addListener(l: Listener)
    fun removeListener(l: Listener?)
    fun loadFirstPage()
    fun loadNext()
    fun refresh()

    interface Listener {
        fun onLoaded(catalog: ArtistModel)
        fun onLoadedPage(catalog: ArtistModel, images: List<CustomImage>)
        fun onError(catalog: ArtistModel, error: VKApiExecutionException)
    }
}
