/*
 * Keeps a paged list of images for one catalog block. requestPage starts a request,
 * LoadSuccessHandler appends the page to container and moves its cursor, and either handler clears
 * the loading flag. saveState and restoreState move container through CacheStorage, and the
 * returned Bundle carries nothing.
 */
package com.vk.music.artists.list

import android.os.Bundle
import com.vk.common.cache.CacheStorage
import com.vk.music.dto.CustomImage
import com.vk.music.model.ObservableModel
import com.renrero.next.api.audio.CatalogBlockRequests.CatalogBlockBuilder
import io.reactivex.disposables.Disposable

class ArtistListModel(private val artistId: String) : ObservableModel<ArtistModel.Listener>(), ArtistModel {
    override var nextFrom: String? = null
    private var loading = false
    private var request: Disposable? = null

    /**
     * Reads through to whatever container currently holds, so a container swapped in by
     * restoreState is seen at once.
     */
    override val items: MutableList<CustomImage>
        get() = container.images

    internal var container = MusicCustomImagesModelDataContainer()

    private var loadedItems: List<CustomImage> = ArrayList()


    override fun saveState(): Bundle {
        CacheStorage.save(CACHEKEY, listOf(container))
        return Bundle.EMPTY
    }

    override fun restoreState(restored: Bundle) {
        CacheStorage.load<MusicCustomImagesModelDataContainer>(CACHEKEY)
            .subscribe { saved -> saved.firstOrNull()?.let { container = it } }
    }

    override fun release() {
    }

    /**
     * False when the cursor is null or empty, for example after a page that came back with no
     * nextFrom.
     */
    override val hasMore: Boolean
        get() = container.cursor?.isNotEmpty() ?: false

    override fun addListener(l: ArtistModel.Listener) {
        addObserver(l)
    }

    override fun loadFirstPage() {
        requestPage(null)
    }

    override fun removeListener(l: ArtistModel.Listener?) {
        if (l != null) removeObserver(l)
    }

    /**
     * Disposing the request and resetting loading first stops the guard in requestPage from
     * dropping the new request. The null section makes the result arrive as onLoaded.
     */
    override fun refresh() {
        request?.dispose()
        loading = false
        container.images.clear()
        container.cursor = null
        requestPage(null)
    }

    override fun loadNext() {
        requestPage(container.cursor)
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    // Lets the load handlers reach the inherited notification method
    internal fun notifyModelListeners(notifier: ObservableModel.Notifier<ArtistModel.Listener>) {
        notifyObservers(notifier)
    }

    private fun requestPage(section: String?) {
        // A call made while a request is in flight is dropped, not queued, so loadNext during the
        // first load does nothing.
        if (loading) {
            return
        }
        loading = true
        request = CatalogBlockBuilder(artistId, section)
            .toSectionRequest()
            .observe()
            .subscribe(LoadSuccessHandler(this, section), LoadErrorHandler(this))
    }

    companion object {
        private const val CACHEKEY = "ARTIST_MODEL_CACHE_KEY"
    }
}
