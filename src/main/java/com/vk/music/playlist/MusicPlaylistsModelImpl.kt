/*
 * Keeps a paged list of playlists in step with the loader and with playlist events on the global
 * bus, and tells registered listeners about each change. The builder's values are copied into a
 * MusicPlaylistsModelDataContainer at construction, and the three bus handlers are subscribed at
 * that point, so unsubscribe must be called when the model is discarded. reload, reset and
 * loadMore all go through loadPlaylists, which runs one request at a time and either fills the
 * list or appends to it. saveState and restoreState move the whole container through CacheStorage
 * rather than the Bundle.
 */
package com.vk.music.playlist

import android.content.Context
import android.os.Bundle
import com.vk.common.cache.CacheStorage
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.events.PlaylistCreatedEvent
import com.vk.music.events.PlaylistUpdatedEvent
import com.vk.music.events.MusicEventBus
import com.vk.music.events.MusicEventListener
import com.vk.music.events.PlaylistDeletedEvent
import com.vk.music.dto.Playlist
import com.vk.music.dto.PlaylistOwner
import com.vk.music.dto.UserPlaylists
import com.vk.music.model.ObservableModel
import com.vk.music.model.PlaylistsModel
import com.vk.music.playlist.menu.PlaylistAction
import com.vk.music.playlist.menu.PlaylistMenuPresenter
import com.renrero.next.audio.player.MediaPlayerHelperI
import com.renrero.next.utils.L
import io.reactivex.disposables.Disposable
import java.util.UUID

class MusicPlaylistsModelImpl private constructor(builder: Builder) : ObservableModel<PlaylistsModel.Listener>(), PlaylistsModel {

    private val playlistAdapter: PlaylistAction = PlaylistMenuPresenter(builder.getMediaHelper())
    private val loader: PlaylistsModel.Loader<UserPlaylists> = builder.getLoader()
    private var loadDisposable: Disposable? = null
    private var searchQuery: String? = null
    /**
     * A fresh UUID for each instance keeps two live models from overwriting each other's cached
     * container; saveState writes under this key and hands it out in the Bundle.
     */
    private val cacheKey: String = "MusicPlaylistsModelImpl.cache." + UUID.randomUUID().toString()

    /**
     * Holds all mutable model state. restoreState swaps the whole object, so the handlers and load
     * callbacks read it through this field at call time instead of holding a copy.
     */
    private var data: MusicPlaylistsModelDataContainer = MusicPlaylistsModelDataContainer()

    private val editHandler =
            object : MusicEventListener<PlaylistUpdatedEvent> {
                override fun onEvent(event: PlaylistUpdatedEvent) {
                    // Events that arrive before the first page has loaded are dropped, since there
                    // is no list to patch. indexOf relies on Playlist equality, so the stored
                    // entry equal to the event's playlist is replaced by the updated one, and
                    // listeners hear about it only when a match is found.
                    if (data.playlists != null) {
                        val list = data.playlists ?: return
                        val pos = list.indexOf(event.playlist)
                        if (pos != -1) {
                            list[pos] = event.playlist
                            notifyObservers(
                                object : ObservableModel.Notifier<PlaylistsModel.Listener> {

                                    override fun notifyObserver(listener: PlaylistsModel.Listener) {
                                        listener.onPlaylistEdited(this@MusicPlaylistsModelImpl, event.playlist)
                                    }
                                })
                        }
                    }
                }
            }

    private val addHandler = object : MusicEventListener<PlaylistCreatedEvent> {
        override fun onEvent(event: PlaylistCreatedEvent) {
            if (data.playlists != null) {
                // A created playlist is inserted at position 0. As with the other handlers,
                // nothing happens until a first page exists.
                data.playlists?.add(0, event.playlist)
                notifyObservers(object : ObservableModel.Notifier<PlaylistsModel.Listener> {
                    override fun notifyObserver(listener: PlaylistsModel.Listener) {
                        listener.onPlaylistAdded(this@MusicPlaylistsModelImpl, event.playlist)
                    }
                })
            }
        }
    }

    private val removeHandler = object : MusicEventListener<PlaylistDeletedEvent> {
        override fun onEvent(event: PlaylistDeletedEvent) {
            if (data.playlists != null) {
                val list = data.playlists ?: return
                // remove drops only the first equal entry, and listeners are notified only when
                // something was actually removed.
                if (list.remove(event.playlist)) {
                    notifyObservers(object : ObservableModel.Notifier<PlaylistsModel.Listener> {
                        override fun notifyObserver(listener: PlaylistsModel.Listener) {
                            listener.onPlaylistRemoved(this@MusicPlaylistsModelImpl, event.playlist)
                        }
                    })
                }
            }
        }
    }

    init {
        // Builder values map onto container fields by position rather than by name: title feeds
        // subtitle, subtitle feeds title, the cache flag becomes hasMore, loading becomes
        // isLoading (exposed as isMain), display becomes isRefreshing (isPersonal), and sort
        // becomes isFullyLoaded.
        data.subtitle = builder.getTitleValue()
        data.title = builder.getSubtitle()
        data.hasMore = builder.isCacheEnabled()
        data.isLoading = builder.isLoadingEnabled()
        data.isRefreshing = builder.isDisplayEnabled()
        data.isFullyLoaded = builder.isSortEnabled()
        // totalCount is also the offset for the next request, so a model built with loading
        // enabled starts paging from 3 instead of 0.
        data.totalCount = if (data.isLoading) 3 else 0
        // Subscribing here ties the model to the global bus from construction onward; the matching
        // removals are in unsubscribe.
        MusicEventBus.subscribe(PlaylistUpdatedEvent::class.java, editHandler)
        MusicEventBus.subscribe(PlaylistCreatedEvent::class.java, addHandler)
        MusicEventBus.subscribe(PlaylistDeletedEvent::class.java, removeHandler)
    }

    override fun getTitle(context: Context): String? {
        return data.subtitle
    }

    override fun getPlaylists(): MutableList<Playlist>? {
        return data.playlists
    }

    override fun setMode(mode: Int) {
        // Ignored while isLoading or isRefreshing is set. Otherwise the given value becomes the
        // request offset and reset starts a fresh first-page load from it; for example,
        // setMode(40) requests 20 playlists starting at offset 40.
        if (isLoadAllowed()) {
            data.totalCount = mode
            reset()
        }
    }

    /**
     * This reads the container that saveState stored under the key carried in the Bundle
     * argument.
     */
    override fun restoreState(savedInstanceState: Bundle) {
        // A Bundle without the key falls back to a fixed key that every instance shares.
        val key = savedInstanceState.getString("MusicPlaylistsModelImpl.cacheKey") ?: "MusicPlaylistsModelImpl.cache"
        // The cached container arrives asynchronously and replaces the current one
        CacheStorage.get<MusicPlaylistsModelDataContainer>(key, true).subscribe { cached ->
            data = cached
        }
    }

    override fun removeListener(listener: PlaylistsModel.Listener) {
        super.removeObserver(listener)
    }

    override fun addListener(listener: PlaylistsModel.Listener) {
        super.addObserver(listener)
    }

    override fun hasSearchQuery(): Boolean {
        // True when data.title, which init takes from the builder's subtitle, is non-empty; reset
        // clears it.
        return data.title?.isNotEmpty() ?: false
    }

    override fun getAdapter(): PlaylistAction {
        return playlistAdapter
    }

    override fun isLoaded(): Boolean {
        // Returns the hasMore flag, which init takes from the builder's cache setting; no load in
        // this class updates it.
        return data.hasMore
    }

    override fun hasPlaylists(): Boolean {
        // Both conditions must hold: isFullyLoaded (from the builder's sort setting) must be set,
        // and the list must exist with at least one entry. A null list gives false.
        return if (data.isFullyLoaded) (data.playlists?.isNotEmpty() ?: false) else false
    }

    override fun reload() {
        // Requests with an empty query at the current offset and keeps the existing list, so a
        // successful result is appended rather than replacing it.
        loadPlaylists("")
    }

    /**
     * State lives in CacheStorage under this instance's key, so the returned Bundle carries only that key.
     */
    override fun saveState(): Bundle {
        CacheStorage.put(cacheKey, data)
        val state = Bundle()
        state.putString("MusicPlaylistsModelImpl.cacheKey", cacheKey)
        return state
    }

    override fun unsubscribe() {
        MusicEventBus.unsubscribe(PlaylistUpdatedEvent::class.java, editHandler)
        MusicEventBus.unsubscribe(PlaylistCreatedEvent::class.java, addHandler)
        MusicEventBus.unsubscribe(PlaylistDeletedEvent::class.java, removeHandler)
        // Disposing the pending load stops its callbacks from touching data or notifying listeners
        // after the model is released.
        loadDisposable?.dispose()
    }

    override fun isLoadAllowed(): Boolean {
        // Both flags come from the builder or from a restored container, and no load in this class
        // toggles them, so this reflects configuration rather than whether a request is running.
        return !(data.isLoading || data.isRefreshing)
    }

    override fun loadMore() {
        // The query is data.title. When it is null, as it is after reset, nothing is loaded.
        loadPlaylists(data.title ?: return)
    }

    override val owner: PlaylistOwner?
        get() = data.owner

    override val isMain: Boolean
        get() = data.isLoading

    override val isPersonal: Boolean
        get() = data.isRefreshing

    override val offset: Int
        get() = data.totalCount

    override fun getSearchQueryValue(): String? {
        return searchQuery
    }

    private fun loadPlaylists(q: String) {
        // Only one request may run at a time: while loadDisposable is held, further calls return
        // without loading, including the one made by reset.
        if (loadDisposable != null) {
            return
        }
        // Each page holds 20 items starting at data.totalCount. If load or observe yields null,
        // loadDisposable stays null and nothing happens.
        loadDisposable = loader.load(q, 20, data.totalCount)?.observe()?.subscribe({
            loadDisposable = null
            // The next offset becomes the total reported by the response, or 0 when the response
            // has no playlists. For example, a response that reports a total of 57 makes the next
            // request start at 57.
            data.totalCount = it.playlists?.total ?: 0
            // The owner is taken from the first response that supplies one and is kept afterwards.
            if (data.owner == null) {
                data.owner = it.listOwner
            }
            // A null list marks a first page, which is adopted as it is and announced with
            // onPlaylistsLoaded. Otherwise the page is appended and listeners receive only the new
            // items.
            if (data.playlists == null) {
                data.playlists = it.playlists
                notifyObservers(object : ObservableModel.Notifier<PlaylistsModel.Listener> {
                    override fun notifyObserver(listener: PlaylistsModel.Listener) {
                        listener.onPlaylistsLoaded(this@MusicPlaylistsModelImpl)
                    }
                })
            } else {
                data.playlists?.addAll(it.playlists.orEmpty())
                notifyObservers(object : ObservableModel.Notifier<PlaylistsModel.Listener> {
                    override fun notifyObserver(listener: PlaylistsModel.Listener) {
                        listener.onPlaylistsAppended(this@MusicPlaylistsModelImpl, it.playlists.orEmpty())
                    }
                })
            }
        }, {
            loadDisposable = null
            // Only VKApiExecutionException is reported. Its message is kept for
            // getSearchQueryValue, and listeners get onLoadError if no page has loaded yet or
            // onAppendError otherwise. Any other error only frees the request slot.
            if (it is VKApiExecutionException) {
                L.w(it)
                searchQuery = it.message
                if (data.playlists == null) {
                    notifyObservers(object : ObservableModel.Notifier<PlaylistsModel.Listener> {

                        override fun notifyObserver(listener: PlaylistsModel.Listener) {
                            listener.onLoadError(this@MusicPlaylistsModelImpl, it)
                        }
                    })
                } else {
                    notifyObservers(object : ObservableModel.Notifier<PlaylistsModel.Listener> {

                        override fun notifyObserver(listener: PlaylistsModel.Listener) {
                            listener.onAppendError(this@MusicPlaylistsModelImpl, it)
                        }
                    })
                }
            }
        })
    }

    override fun reset() {
        // Clearing the list makes the next successful load count as a first page. The query and
        // the stored error message are cleared too, and the new load starts at the current
        // totalCount.
        data.playlists = null
        data.title = null
        searchQuery = null
        loadPlaylists("")
    }

    /**
     * Collects the constructor inputs. The model reads them once, through these getters, in its
     * init block and keeps no reference to the builder.
     */
    class Builder(private val loaderRef: PlaylistsModel.Loader<UserPlaylists>, private val mediaHelperRef: MediaPlayerHelperI.PlayerCallback) {
        private var cacheEnabled: Boolean = false
        private var loadingEnabled: Boolean = false
        private var displayEnabled: Boolean = false
        private var title: String? = null
        private var subtitle: String? = null
        private var sortEnabled: Boolean = false

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setSubtitle(subtitle: String?): Builder {
            this.subtitle = subtitle
            return this
        }

        fun setCacheEnabled(cacheEnabled: Boolean): Builder {
            this.cacheEnabled = cacheEnabled
            return this
        }

        fun setLoadingEnabled(loadingEnabled: Boolean): Builder {
            this.loadingEnabled = loadingEnabled
            return this
        }

        fun setDisplayEnabled(displayEnabled: Boolean): Builder {
            this.displayEnabled = displayEnabled
            return this
        }

        fun setSortEnabled(sortEnabled: Boolean): Builder {
            this.sortEnabled = sortEnabled
            return this
        }

        fun isCacheEnabled(): Boolean {
            return this.cacheEnabled
        }

        fun isLoadingEnabled(): Boolean {
            return this.loadingEnabled
        }

        fun isDisplayEnabled(): Boolean {
            return this.displayEnabled
        }

        fun isSortEnabled(): Boolean {
            return this.sortEnabled
        }

        fun getTitleValue(): String? {
            return this.title
        }

        fun getSubtitle(): String? {
            return this.subtitle
        }

        fun getLoader(): PlaylistsModel.Loader<UserPlaylists> {
            return this.loaderRef
        }

        fun getMediaHelper(): MediaPlayerHelperI.PlayerCallback {
            return this.mediaHelperRef
        }

        fun build(): MusicPlaylistsModelImpl {
            return MusicPlaylistsModelImpl(this)
        }
    }

    companion object
}
