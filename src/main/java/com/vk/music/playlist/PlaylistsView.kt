/*
 * Builds a playlists screen as a FrameLayout driven by a PlaylistsModel. A ViewAnimator switches
 * between progress, error and a swipe-refreshable list. The list's adapter merges an optional
 * add-playlist header, the playlist rows and a loading footer, and EmptyStateViews covers a loaded
 * but empty list. Clicks and load-more go through PlaylistsActionHandler. On attach the view
 * registers its listeners on the model and the model's adapter and syncs with the model's state;
 * on detach it unregisters them. The filter spinner gets its items once an owner is known or the
 * list is the viewer's own.
 */
package com.vk.music.playlist

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.support.annotation.StringRes
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.ViewAnimator
import com.vk.api.base.ApiErrorHandler
import com.vk.api.base.ApiErrors
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ContextUtils
import com.vk.core.util.DrawableUtils
import com.vk.core.util.ToastUtils
import com.vk.core.widget.LifecycleHandler
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.lists.AdapterMerger
import com.vk.music.MusicListInsets
import com.vk.music.dto.Playlist
import com.vk.music.dto.resolveOwnerNameGen
import com.vk.music.events.MusicEventBus
import com.vk.music.events.PlaylistDeletedEvent
import com.vk.music.fragment.menu.PlaylistMenuDialog.PlaylistActionMenu
import com.vk.music.model.PlaylistsModel
import com.vk.music.playlist.menu.PlaylistAction
import com.vk.music.ui.playlists.PlaylistAdapter
import com.vk.music.view.EndlessScrollListener
import com.vk.music.ui.playlists.PlaylistItemHolder
import com.vk.music.view.adapter.ToggleItemAdapter
import com.renrero.next.R
import com.renrero.next.auth.AuthManager
import com.renrero.next.ui.ErrorViewHelper

/**
 * Built only in code from a fragment; fragment.activity!! throws if the fragment has no activity.
 */
@SuppressLint("ViewConstructor")
internal class PlaylistsView(internal val fragment: BaseFragment2, internal val model: PlaylistsModel, internal val ref: String) : FrameLayout(fragment.activity!!) {

    /**
     * Throws if no Activity is found from this view's context.
     */
    internal val activity: Activity = ContextUtils.findActivity(context)!!
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val actionHandler: PlaylistsActionHandler = PlaylistsActionHandler(this)
    /**
     * Reacts to the results of add and delete actions run through model.getAdapter(). It is
     * registered only while the view is attached.
     */
    private val playlistListener = object : PlaylistAction.PlaylistActionListener {
        override fun onAddError(action: PlaylistAction, e: VKApiExecutionException) {
            ApiErrors.showError(AppContextHolder.context, e)
        }

        override fun onAddSuccess(action: PlaylistAction, playlist: Playlist) {
            ToastUtils.showToast(R.string.music_toast_playlist_added)
        }

        override fun onDeleteError(action: PlaylistAction, e: VKApiExecutionException) {
            ApiErrors.showError(AppContextHolder.context, e)
        }

        override fun onDeleteSuccess(action: PlaylistAction, playlist: Playlist) {
            ToastUtils.showToast(R.string.music_toast_playlist_deletion_done)
            // Only a playlist owned by the current user is announced on the event bus and removed
            // from the list; for other playlists only the toast shows.
            if (AuthManager.isCurrentUser(playlist.ownerId)) {
                MusicEventBus.post(PlaylistDeletedEvent(playlist))
                playlistAdapter.removeItem(playlist)
            }
        }
    }

    /**
     * Property initializers and init blocks run in declaration order, so the layout must be
     * inflated here before the findViewById calls in the fields below.
     */
    init {
        inflater.inflate(R.layout.music_playlists, this)
        findViewById<View>(R.id.back_btn)!!.setOnClickListener(actionHandler)
    }

    private val contentAnimator: ViewAnimator = findViewById(R.id.content_animator)!!
    private val progressView: View = findViewById(R.id.progress)!!
    /**
     * A retry tap goes through refresh(), which resets the model and shows progress.
     */
    private val errorHolder = ErrorViewHelper(findViewById<View>(R.id.error)!!).apply {
        setOnRetryClickListener(View.OnClickListener { refresh() })
    }

    /**
     * Inflates the empty-state layout into empty_wrapper. This must happen before the last init
     * block looks up the music_empty_* views.
     */
    init {
        inflater.inflate(R.layout.music_playlists_empty_filter, findViewById<ViewGroup>(R.id.empty_wrapper))
    }

    private val refreshLayout: SwipeRefreshLayout = findViewById(R.id.refresh_layout)!!
    private val recyclerView: RecyclerView = findViewById(R.id.list)!!
    private val filterSpinner = findViewById<Spinner>(R.id.spinner_nav)!!

    /**
     * Footer visibility follows model.isLoaded() on every load and append.
     */
    private val footerAdapter: ToggleItemAdapter = ToggleItemAdapter(inflater, R.layout.music_footer_loading, 3)
    /**
     * Null in personal mode, so every use goes through a safe call.
     */
    private val headerAdapter: ToggleItemAdapter?
    private lateinit var playlistAdapter: PlaylistAdapter
    private val emptyViews: EmptyStateViews

    private val lifecycleHandler: LifecycleHandler
    private val scrollTracker: MusicListInsets = MusicListInsets(recyclerView)

    private val modelListener = object : PlaylistsModel.Listener {
        override fun onPlaylistsLoaded(model: PlaylistsModel) {
            updateViewState()
        }

        // The error screen replaces the content only if nothing has loaded yet. When a list
        // already exists, it stays on screen and only the refresh indicator stops.
        override fun onLoadError(model: PlaylistsModel, e: VKApiExecutionException) {
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }

            if (model.getPlaylists() == null) {
                contentAnimator.displayedChild = contentAnimator.indexOfChild(errorHolder.view)
                errorHolder.showError(e)
            }
        }

        override fun onPlaylistEdited(model: PlaylistsModel, playlist: Playlist) {
            updatePlaylistHolders(playlist)
        }

        override fun onPlaylistsAppended(model: PlaylistsModel, playlists: List<Playlist>) {
            playlistAdapter.addAll(playlists)
            footerAdapter.setVisible(model.isLoaded())
        }

        override fun onAppendError(model: PlaylistsModel, e: VKApiExecutionException) {
            ApiErrorHandler.handleError(e, context)
        }

        // After an insert or removal, updateAdapters re-checks the header and the empty state
        // against the model's current list.
        override fun onPlaylistAdded(model: PlaylistsModel, playlist: Playlist) {
            playlistAdapter.insert(0, playlist)
            updateAdapters(model.getPlaylists())
        }

        override fun onPlaylistRemoved(model: PlaylistsModel, playlist: Playlist) {
            playlistAdapter.removeItem(playlist)
            updateAdapters(model.getPlaylists())
        }

    }

    init {
        refreshLayout.setColorSchemeResources(R.color.header_blue)
        // A pull-to-refresh only resets the model. The new data arrives through onPlaylistsLoaded
        // and then updateViewState.
        refreshLayout.setOnRefreshListener { model.reset() }

        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
        recyclerView.addOnScrollListener(EndlessScrollListener(layoutManager, 12).apply { setLoadMoreListener(actionHandler) })

        filterSpinner.onItemSelectedListener = FilterSpinnerListener(filterSpinner, this)
        // The filter spinner cannot be used unless the model allows loading.
        filterSpinner.isEnabled = model.isLoadAllowed()

        val merger = AdapterMerger().apply { setHasStableIds(true) }

        // The add-playlist header exists only outside personal mode. Its clicks reach
        // actionHandler.onClick.
        headerAdapter = if (!model.isPersonal) {
            ToggleItemAdapter({
                val button = inflater.inflate(R.layout.music_header_add_playlist, it, false) as TextView
                DrawableUtils.setDrawable(button, R.drawable.ic_list_add_24, R.color.music_action_button_blue)
                button.setOnClickListener(actionHandler)
                button
            }, 1)
        } else {
            null
        }

        headerAdapter?.let { merger.addAdapter(it) }

        // A row tap opens the playlist. The second callback opens the action menu, whose own
        // callback routes back to openPlaylist.
        playlistAdapter = PlaylistAdapter({
            _, playlist -> actionHandler.openPlaylist(playlist)
        }, {
            _, playlist -> PlaylistActionMenu(actionHandler.view.context, playlist, model.getAdapter(), ref, PlaylistsActionHandler.PlaylistCallback(actionHandler)).showIn(activity)
        }, R.layout.music_playlist_item1, model.isPersonal)

        // The merger shows the adapters in the order they were added: header, then rows, then
        // footer.
        merger.addAdapter(playlistAdapter)
        merger.addAdapter(footerAdapter)

        recyclerView.adapter = merger

        emptyViews = EmptyStateViews(
                findViewById<View>(R.id.music_empty_container)!!,
                findViewById<ImageView>(R.id.music_empty_icon)!!,
                findViewById<TextView>(R.id.music_empty_title)!!,
                findViewById<TextView>(R.id.music_empty_description)!!,
                findViewById<TextView>(R.id.music_empty_btn_1)!!,
                findViewById<TextView>(R.id.music_empty_btn_2)!!)

        // Starts hidden; updateAdapters decides when to show it.
        emptyViews.hide()
        // Registers actionHandler with the activity's lifecycle handler.
        lifecycleHandler = LifecycleHandler.install(activity)
        lifecycleHandler.addListener(actionHandler)
    }

    /**
     * Rebinds only rows currently attached to the RecyclerView, matched by equality with the
     * edited playlist. Rows off screen pick up the new data the next time they are bound.
     */
    private fun updatePlaylistHolders(playlist: Playlist) {
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val viewHolder = recyclerView.findContainingViewHolder(child)
            // Playlist rows use view type 2
            if (viewHolder is PlaylistItemHolder && viewHolder.item == playlist) {
                viewHolder.bind(playlist, viewHolder.adapterPosition)
            }
        }
    }

    /**
     * The header is shown only when the model has playlists. A null list leaves the empty state as
     * it is, and only a loaded empty list shows it. The filter mode is passed as model.offset and
     * hideButtons as isPersonal, so personal mode never shows the empty-state buttons. For
     * example, offset 1 on another user's list gives the album title with that user's name.
     */
    private fun updateAdapters(playlists: List<Playlist>?) {
        headerAdapter?.setVisible(model.hasPlaylists())

        if (playlists != null) {
            if (playlists.isNotEmpty()) {
                emptyViews.hide()
            } else {
                emptyViews.showState(model.offset, model.owner, model.isOwn, model.isPersonal)
            }
        }
    }

    /**
     * No list with a search query shows the error view without reloading. No list without a query
     * shows progress and starts a reload. A loaded list shows the refresh layout, stops the
     * refresh indicator, updates the footer and replaces all rows.
     */
    private fun updateViewState() {
        val playlists = model.getPlaylists()
        if (playlists == null) {
            if (model.getSearchQueryValue() != null) {
                contentAnimator.displayedChild = contentAnimator.indexOfChild(errorHolder.view)
            } else {
                contentAnimator.displayedChild = contentAnimator.indexOfChild(progressView)
                model.reload()
            }
        } else {
            contentAnimator.displayedChild = contentAnimator.indexOfChild(refreshLayout)

            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }

            footerAdapter.setVisible(model.isLoaded())
            playlistAdapter.replaceAll(playlists)
            updateAdapters(playlists)
        }

        // The adapter == null check makes the spinner get its items only once, on the first pass
        // where an owner is known or the list is the viewer's own.
        if (filterSpinner.adapter == null && (model.owner != null || model.isOwn)) {
            filterSpinner.adapter = PlaylistsFiltersAdapter(filterList)
        }

    }


    private fun string(@StringRes resId: Int, vararg formatArgs: Any): String {
        return context.getString(resId, *formatArgs)
    }

    private fun createFilterItem(modeType: Int, label: String): FilterItem {
        return FilterItem(modeType, label)
    }

    // Filter ids: 0 all, 1 albums, 2 added, 3 the owner's playlists
    private val filterList: List<FilterItem>
        get() {
            // Personal and main lists get a single filter, and the main list's label falls back to
            // empty when the model gives no title. Other lists get four filters in the order all,
            // owner, albums, added. The owner entry uses id 3 and is labelled "my" for the
            // viewer's own list, or with the owner's name otherwise.
            if (model.isPersonal) {
                return listOf(createFilterItem(0, string(R.string.music_playlists_filter_label_my)))
            } else if (model.isMain) {
                return listOf(createFilterItem(0, model.getTitle(context).orEmpty()))
            } else {
                val userItem = if (model.isOwn) {
                    createFilterItem(3, string(R.string.music_playlists_filter_label_my))
                } else {
                    createFilterItem(3, string(R.string.music_playlists_filter_label_user, model.owner.resolveOwnerNameGen()))
                }

                return listOf(
                        createFilterItem(0, string(R.string.music_playlists_filter_label_all)),
                        userItem,
                        createFilterItem(1, string(R.string.music_playlists_filter_label_albums)),
                        createFilterItem(2, string(R.string.music_playlists_filter_label_added)))
            }
        }

    /**
     * Resets the model and shows progress; the reloaded list arrives through modelListener.
     */
    fun refresh() {
        model.reset()
        contentAnimator.displayedChild = contentAnimator.indexOfChild(progressView)
    }

    /**
     * Listeners are added before updateViewState so that a load started there reports back. The
     * update also catches up with model changes made while the view was detached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        model.addListener(modelListener)
        model.getAdapter().addListener(playlistListener)
        updateViewState()
    }

    /**
     * Recomputes list insets after a configuration change such as a rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        scrollTracker.updateInsets()
    }

    /**
     * Unregisters both listeners, so no model callbacks reach the view while it is detached.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        model.getAdapter().removeListener(playlistListener)
        model.removeListener(modelListener)
    }
}
