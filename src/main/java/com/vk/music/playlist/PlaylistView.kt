/*
 * Shows one playlist held by a PlaylistModel: a toolbar, a switcher between progress, error and
 * content, and a RecyclerView whose rows come from several show/hide item adapters merged into one
 * list, plus a track list adapter added once the playlist is known. While the view is attached to
 * a window, it registers observers on the model, on the model's notifier and track queue, and on a
 * lifecycle handler, and it removes the same set on detach. updateViews is the central step: it
 * rebuilds titles, buttons and row visibility from the model's current state on attach, on load
 * and on follow changes. Every click, refresh, load-more, menu and track-action event goes to one
 * PlaylistActions instance, which calls into the model. Results from activities it starts come
 * back to that instance by request code.
 */
package com.vk.music.playlist

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Parcelable
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewAnimator

import com.vk.api.base.ApiErrors
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.CollectionUtils
import com.vk.core.util.ContextUtils
import com.vk.core.util.ResourceHelper
import com.vk.core.util.ToastUtils
import com.vk.core.widget.BaseViewHolder
import com.vk.core.widget.LifecycleHandler
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.MusicListInsets
import com.vk.music.artists.chooser.ArtistChooserBottomSheet
import com.vk.music.attach.AttachMusicActivity
import com.vk.music.dto.Playlist
import com.vk.music.events.MusicEventBus
import com.vk.music.events.PlaylistDeletedEvent
import com.vk.music.fragment.addplaylist.AddPlaylistFragmentBuilder
import com.vk.music.fragment.playlists.PlaylistsFragmentBuilder
import com.vk.music.fragment.menu.ActionsBottomSheet
import com.vk.music.fragment.menu.TrackMenuDialog
import com.vk.music.model.MusicPlayerModel
import com.vk.music.model.PlayerModel
import com.vk.music.model.PlaylistModel
import com.vk.music.playback.PlaybackTracker
import com.vk.music.ui.track.PlayingIndicatorHolder
import com.vk.music.ui.track.TrackListAdapter
import com.vk.music.utils.PlaylistUtils
import com.vk.music.view.EndlessScrollListener
import com.vk.music.view.adapter.PlaylistFooter
import com.vk.music.view.adapter.ToggleItemAdapter
import com.vk.lists.AdapterMerger
import com.vk.profile.ui.ProfileActivities
import com.vk.sharing.SharingBuilder2
import com.vk.sharing.action.Actions
import com.vk.sharing.attachment.AttachmentFactory
import com.renrero.next.R
import com.renrero.next.TooltipDialog
import com.renrero.next.audio.AudioFacade
import com.renrero.next.audio.MusicTrack
import com.renrero.next.auth.AuthManager
import com.renrero.next.functions.Callback2
import com.renrero.next.ui.ErrorViewHelper

/**
 * Built in code from a fragment and its model. The fragment's activity must already exist at
 * construction, or the non-null assertion in the superclass call throws.
 */
@SuppressLint("ViewConstructor")
class PlaylistView(private val fragment: BaseFragment2, private val model: PlaylistModel) : FrameLayout(fragment.activity!!) {

    /**
     * Resolved once from the context. findActivity must return an Activity here, or construction
     * fails with a null-pointer exception.
     */
    private val activity: Activity = ContextUtils.findActivity(context)!!
    private val resourcer: ResourceHelper = ResourceHelper.getInstance(context)
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * A single handler for the back, edit and more buttons, pull-to-refresh, endless scroll, popup
     * menus, track actions and activity results. Its key is what lifecycleHandler uses to route
     * results back to it.
     */
    private val listener: PlaylistActions = PlaylistActions()

    private val titleView: TextView
    private val editButton: View
    private val moreButton: View
    private val contentAnimator: ViewAnimator
    private val progressView: View
    private val errorView: ErrorViewHelper
    private val refreshLayout: SwipeRefreshLayout
    private val recyclerView: RecyclerView

    /**
     * Each of these wraps one fixed row that can be shown or hidden without rebuilding the merged
     * adapter. Each is built with a different integer as its last argument.
     */
    private val playlistInfoAdapter: ToggleItemAdapter
    private val headerAdapter: ToggleItemAdapter
    private val playAllAdapter: ToggleItemAdapter
    private val loadingAdapter: ToggleItemAdapter
    private val playlistHeaderAdapter: ToggleItemAdapter
    private val attachAdapter: ToggleItemAdapter
    /**
     * Stays null until updateViews first runs with a loaded playlist. After that it is created
     * once and only refilled.
     */
    private var tracksAdapter: TrackListAdapter? = null

    /**
     * Concatenates the row adapters in the order they are added in init. The track adapter is
     * inserted into this order later.
     */
    private val adapter: AdapterMerger
    private val lifecycleHandler: LifecycleHandler
    private val scrollHelper: MusicListInsets

    /**
     * Reacts to model events. It is registered only between onAttachedToWindow and
     * onDetachedFromWindow, so events that happen while the view is detached are picked up by the
     * updateViews call on the next attach.
     */
    private val playlistListener: PlaylistModel.PlaylistModelObserver = object : PlaylistModel.PlaylistModelObserver {
        public override fun onPlaylistDeleteError(audio: PlaylistModel, error: VKApiExecutionException) {
            ApiErrors.showError(context, error)
        }

        public override fun onPlayNextAdded() {
            ToastUtils.show(R.string.music_toast_add_to_play_next_playlist)
        }

        public override fun onFollowError(audio: PlaylistModel, error: VKApiExecutionException) {
            ApiErrors.showError(context, error)
        }

        public override fun onTracksAttachError(audio: PlaylistModel, error: VKApiExecutionException) {
            ApiErrors.showError(context, error)
        }

        public override fun onPlayNextError(audio: PlaylistModel, error: VKApiExecutionException) {
            ApiErrors.showError(context, error)
        }

        public override fun onPlaylistChanged(audio: PlaylistModel, playlist: Playlist) {
            playlistInfoAdapter.notifyDataSetChanged()
        }

        // On success, the deleted playlist is broadcast on the event bus when the model still
        // holds it, and the hosting fragment is closed in either case.
        public override fun onPlaylistDeleted(audio: PlaylistModel) {
            ToastUtils.show(R.string.music_toast_playlist_deletion_done)
            val playlist = audio.playlist
            if (playlist != null) {
                MusicEventBus.post(PlaylistDeletedEvent(playlist))
            }
            fragment.finish()
        }

        // The refresh spinner is always stopped. The error screen replaces the content only when
        // no playlist was ever loaded, so a failed refresh of a playlist already on screen keeps
        // its content.
        public override fun onPlaylistLoadError(audio: PlaylistModel, error: VKApiExecutionException) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false)
            }
            if (audio.playlist == null) {
                contentAnimator.setDisplayedChild(contentAnimator.indexOfChild(errorView.view))
                errorView.showError(error)
            }
        }

        // Appends the newly loaded page instead of replacing the list. While hasMore is true, the
        // loading row is shown and the footer hidden. For example, a middle page shows the loading
        // row and hides the footer; the last page of a non-empty list hides the loading row and
        // shows the footer.
        public override fun onTracksLoaded(audio: PlaylistModel, audios: List<MusicTrack>) {
            if (tracksAdapter != null) {
                tracksAdapter!!.addAll(audios)
            }
            val loading = audio.hasMore()
            loadingAdapter.setVisible(loading)
            playlistHeaderAdapter.setVisible(!CollectionUtils.isEmpty(audio.tracks) && !loading)
        }

        // Loading the playlist and changing follow state both go through the full updateViews
        // rebuild.
        public override fun onPlaylistLoaded(audio: PlaylistModel) {
            updateViews()
        }

        public override fun onFollowChanged(audio: PlaylistModel) {
            updateViews()
        }

        // The toast counts the attached tracks, so attaching three selects the plural form for 3.
        // The list itself is then replaced with model.tracks rather than extended with audios, and
        // the rows that depend on the track count are recomputed.
        public override fun onTracksAttached(audio: PlaylistModel, audios: List<MusicTrack>) {
            ToastUtils.show(resourcer.getQuantityString(R.plurals.music_toast_playlist_attaching_done, audios.size))
            if (tracksAdapter != null) {
                tracksAdapter!!.replaceAll(audio.tracks)
            }
            playlistInfoAdapter.notifyDataSetChanged()
            updateAttachButton()
            updatePlayAll()
            updateFooter()
        }
    }
    /**
     * Keeps the playing indicators in sync with the player. Play, pause and stop all do the same
     * refresh.
     */
    private val playerListener: PlayerModel.PlayerModelObserver = object : PlayerModel.PlayerModelObserver {
        private fun refreshIndicators() {
            // Walks only the child views currently laid out in the RecyclerView, not every adapter
            // position.
            val childCount = recyclerView.getChildCount()
            for (i in 0..<childCount) {
                val holder = recyclerView.findContainingViewHolder(recyclerView.getChildAt(i))
                if (holder != null) {
                    // Rows whose holder does not implement PlayingIndicatorHolder, such as header
                    // and footer rows, are skipped.
                    val indicatorHolder = holder as? PlayingIndicatorHolder
                    if (indicatorHolder != null) {
                        indicatorHolder.updateIndicator()
                    }
                }
            }
        }

        public override fun onPlaying(model: PlayerModel) {
            refreshIndicators()
        }

        public override fun onPaused(model: PlayerModel) {
            refreshIndicators()
        }

        public override fun onStopped(model: PlayerModel) {
            refreshIndicators()
        }
    }
    /**
     * Receives track save, remove, add and queue results from the model's notifier. Error
     * callbacks show the API error, most success callbacks show a toast, and the two remove
     * callbacks do nothing.
     */
    private val musicTrackListener: MusicPlayerModel.MusicPlayerListener = object : MusicPlayerModel.MusicPlayerListener {
        public override fun onTrackLoadError(player: MusicPlayerModel, error: VKApiExecutionException) {
            ApiErrors.showError(context, error)
        }

        public override fun onTrackLoaded(player: MusicPlayerModel, track: MusicTrack) {
            ToastUtils.show(R.string.podcast_toast_unfave_done)
        }

        public override fun onTrackRemoveError(player: MusicPlayerModel, error: VKApiExecutionException) {
        }

        public override fun onTrackRemoved(player: MusicPlayerModel, track: MusicTrack) {
        }

        public override fun onTrackSaveError(player: MusicPlayerModel, error: VKApiExecutionException) {
            ApiErrors.showError(context, error)
        }

        public override fun onTrackSaved(player: MusicPlayerModel, track: MusicTrack) {
            ToastUtils.show(R.string.podcast_toast_fave_done)
        }

        public override fun onTrackChanged(player: MusicPlayerModel, track: MusicTrack) {
            ToastUtils.show(R.string.music_toast_audio_addition_done)
        }

        public override fun onQueueError(player: MusicPlayerModel, error: VKApiExecutionException) {
            ApiErrors.showError(context, error)
        }

        // Drops the track's row and recomputes the info, attach, play-all and footer rows. This is
        // also called directly by the saved-playlist removal path in onActionClick.
        public override fun onPlaylistTrackChanged(player: MusicPlayerModel, list: Playlist, track: MusicTrack) {
            if (tracksAdapter != null) {
                tracksAdapter!!.removeItem(track)
            }
            playlistInfoAdapter.notifyDataSetChanged()
            updateAttachButton()
            updatePlayAll()
            updateFooter()
        }

        public override fun onPauseError(player: MusicPlayerModel, error: VKApiExecutionException) {
            ApiErrors.showError(context, error)
        }

        public override fun onPlaylistChanged(player: MusicPlayerModel, list: Playlist) {
            ToastUtils.show(resourcer.getString(R.string.music_toast_audio_addition_to_playlist_done, list.title))
        }

        public override fun onPlayerError(player: MusicPlayerModel, error: VKApiExecutionException) {
            ToastUtils.show(R.string.music_toast_audio_addition_failed)
        }
    }

    /**
     * Inflates the layout, binds views and builds every adapter. Nothing is registered with the
     * model here; that waits for onAttachedToWindow.
     */
    init {
        inflater.inflate(R.layout.music_playlist, this)

        this.titleView = findViewById<TextView>(R.id.toolbar_title)!!
        findViewById<View>(R.id.back_btn)!!.setOnClickListener(listener)
        this.editButton = findViewById<View>(R.id.edit_btn)!!
        this.moreButton = findViewById<View>(R.id.more_btn)!!
        moreButton.setOnClickListener(listener)

        this.contentAnimator = findViewById<ViewAnimator>(R.id.content_animator)!!
        this.progressView = findViewById<View>(R.id.progress)!!

        this.errorView = ErrorViewHelper(findViewById<View>(R.id.error)!!)
        // The retry button shows the spinner again and asks the model to reload.
        errorView.setOnRetryClickListener(View.OnClickListener { this.retryLoad() })

        this.refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refresh_layout)!!
        refreshLayout.setColorSchemeResources(R.color.header_blue)
        refreshLayout.setOnRefreshListener(listener)

        this.recyclerView = findViewById<RecyclerView>(R.id.list)!!
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.setLayoutManager(layoutManager)
        // Scroll events call listener.onLoadMore, which requests the next page only while the
        // model reports more pages.
        val scrollListener = EndlessScrollListener(layoutManager, 15)
        scrollListener.setLoadMoreListener(listener)
        recyclerView.addOnScrollListener(scrollListener)

        // One holder object serves as both arguments of its ToggleItemAdapter.
        val playlistInfoHolder = PlaylistInfoHolder(inflater, resourcer, model, listener)
        this.playlistInfoAdapter = ToggleItemAdapter(playlistInfoHolder, playlistInfoHolder, 1)

        val headerFactory = SavedTracksHeaderFactory()
        this.headerAdapter = ToggleItemAdapter(headerFactory, null, 7)

        val playButtons = PlaylistPlayButtons(inflater, listener)
        this.playAllAdapter = ToggleItemAdapter(playButtons as Callback2<View, ViewGroup>, null, 2)

        // The loading row is inflated from a layout resource. It starts hidden and is shown only
        // while more pages remain.
        val loadingFactory = inflater
        this.loadingAdapter = ToggleItemAdapter(loadingFactory, R.layout.music_footer_loading, 4)
        loadingAdapter.setVisible(false)

        // The footer reads the playlist and tracks from the model each time it asks, so it
        // reflects the model's current state rather than a copy.
        val playlistFooterAdapter = PlaylistFooter(object : PlaylistFooter.FooterSource {
            public override fun getPlaylist(): Playlist? {
                return model.playlist
            }

            public override fun getTracks(): List<MusicTrack>? {
                return model.tracks
            }
        }, resourcer, inflater)
        this.playlistHeaderAdapter = ToggleItemAdapter(playlistFooterAdapter as Callback2<View, ViewGroup>, playlistFooterAdapter, 5)

        val attachAdapter = AttachFooterFactory()
        this.attachAdapter = ToggleItemAdapter(attachAdapter, 6)

        // The order of addAdapter calls fixes the row order: saved-tracks header, playlist info,
        // play buttons, loading row, footer and attach row. Stable ids are turned on for the
        // merged list.
        this.adapter = AdapterMerger()
        adapter.setHasStableIds(true)
        // The saved-tracks header is only added for users who can save tracks. updateViews also
        // shows it only for saved playlists.
        if (AuthManager.getCurrentUser().canSaveTracks()) {
            adapter.addAdapter(headerAdapter)
        }
        val playlist = model.playlist
        // The info row is added when the playlist is not loaded yet or is not of the saved type.
        // For a playlist already known to be saved, it is never added.
        if (playlist == null || playlist.type != Playlist.TYPE_SAVED) {
            adapter.addAdapter(playlistInfoAdapter)
        }
        adapter.addAdapter(playAllAdapter)
        adapter.addAdapter(loadingAdapter)
        adapter.addAdapter(playlistHeaderAdapter)
        adapter.addAdapter(this.attachAdapter)
        recyclerView.setAdapter(adapter)

        // Activity results and resume events reach the listener through this handler, matched by
        // the listener's key, while the view is attached.
        this.lifecycleHandler = LifecycleHandler.install(activity)

        // Insets are recomputed on each configuration change in onConfigurationChanged.
        this.scrollHelper = MusicListInsets(recyclerView)
    }

    /**
     * Maps model state onto the screen. With no playlist, it shows the error or progress state and
     * returns early. Otherwise it shows the content, sets the title and edit button, toggles each
     * row, creates the track adapter on first use and refills it from model.tracks.
     */
    private fun updateViews() {
        val playlist = model.playlist
        // When the model has an error, the error screen is kept. Otherwise the spinner is shown
        // and a load starts. The more button is hidden in both cases because its menu needs a
        // playlist.
        if (playlist == null) {
            if (model.error != null) {
                contentAnimator.setDisplayedChild(contentAnimator.indexOfChild(errorView.view))
            } else {
                contentAnimator.setDisplayedChild(contentAnimator.indexOfChild(progressView))
                model.refresh()
            }
            moreButton.setVisibility(View.GONE)
            return
        } else {
            moreButton.setVisibility(View.VISIBLE)
        }
        // Types 0 and 1 use fixed titles. Type 2 shows the playlist's own title. Any other type
        // leaves the title unchanged.
        when (playlist.type) {
            0 -> titleView.setText(R.string.music_title_playlist)
            1 -> titleView.setText(R.string.music_title_album)
            2 -> titleView.setText(playlist.title)
        }

        // The edit button appears only for editable playlists that are not the saved type. Its
        // click listener is attached only in that case.
        if (model.isEditable()) {
            val currentPlaylist = model.playlist
            if (model.playlist != null && (currentPlaylist != null && currentPlaylist.type == Playlist.TYPE_SAVED)) {
                editButton.setVisibility(View.GONE)
            } else {
                editButton.setVisibility(View.VISIBLE)
                editButton.setOnClickListener(listener)
            }
        } else {
            editButton.setVisibility(View.GONE)
        }

        // A loaded playlist always switches the animator to the list, even if its tracks are still
        // missing.
        contentAnimator.setDisplayedChild(contentAnimator.indexOfChild(refreshLayout))

        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false)
        }

        if (model.playlist == null) {
            model.refresh()
        }
        // A playlist without tracks yet triggers another load. Its tracks then arrive through
        // onTracksLoaded.
        if (model.tracks == null) {
            model.refresh()
        }

        playlistInfoAdapter.notifyDataSetChanged()
        // Only one of the info row and the saved-tracks header is visible, chosen by whether the
        // playlist is the saved type.
        playlistInfoAdapter.setVisible(playlist.type != Playlist.TYPE_SAVED)
        headerAdapter.setVisible(playlist.type == Playlist.TYPE_SAVED)
        updatePlayAll()
        updateAttachButton()

        // With no tracks the loading row stays hidden. Otherwise it follows hasMore.
        if (CollectionUtils.isEmpty(model.tracks)) {
            loadingAdapter.setVisible(false)
        } else {
            loadingAdapter.setVisible(model.hasMore())
        }

        updateFooter()

        // The render type is read once, when the adapter is created. Later changes to the
        // playlist's render type do not rebuild it.
        if (tracksAdapter == null) {
            val renderType = playlist.getRenderType()
            val player = model.trackQueue
            // Opens the track action menu with this view's listener as the handler. The result
            // arrives in onActionClick.
            val onMenuClick: (View, MusicTrack) -> Unit = { _, track ->
                if (activity != null) {
                    TrackMenuDialog.TrackActionMenu(track, listener, model.notifier, model.trackQueue, model.playerRefer, model.isEditable())
                        .showIn(activity)
                }
            }
            // Starts playback at the tapped track using the model's full track list as the queue.
            val onPlayClick: (View, MusicTrack) -> Unit = { _, track ->
                PlaybackTracker.dispatchPlaylist("single")
                model.trackQueue.playTracks(track, model.tracks, model.playerRefer)
            }

            // The insertion index is computed from playAllAdapter's position, so track rows follow
            // the play buttons whether or not the header and info rows were added.
            tracksAdapter = TrackListAdapter(renderType, player, onMenuClick, onPlayClick)
            // Track rows go right after the play buttons
            adapter.insertAdapter(adapter.indexOfAdapter(playAllAdapter) + 1, tracksAdapter)
        }
        // Refilled on every call, so the rows match model.tracks after a reload. A null track list
        // is passed as-is.
        if (tracksAdapter != null) {
            tracksAdapter!!.replaceAll(model.tracks)
        }
    }

    /**
     * The play buttons are shown only when there are at least two tracks. For example, one track
     * hides them and two tracks show them. While tracks are null, visibility is left as it was.
     */
    private fun updatePlayAll() {
        val playlist = model.tracks
        if (playlist != null) {
            playAllAdapter.setVisible(playlist.size > 1)
        }
    }

    /**
     * The attach row is shown only for an empty playlist the user can edit. Any track present
     * hides it.
     */
    private fun updateAttachButton() {
        if (CollectionUtils.isEmpty(model.tracks)) {
            attachAdapter.setVisible(model.isEditable())
        } else {
            attachAdapter.setVisible(false)
        }
    }

    /**
     * The footer needs at least one track and no further pages, which matches the check in
     * onTracksLoaded.
     */
    private fun updateFooter() {
        playlistHeaderAdapter.setVisible(!CollectionUtils.isEmpty(model.tracks) && !model.hasMore())
    }

    /**
     * Used by both the error helper's retry listener and the error_retry click id.
     */
    private fun retryLoad() {
        model.refresh()
        contentAnimator.setDisplayedChild(contentAnimator.indexOfChild(progressView))
    }

    /**
     * Observers are registered before updateViews so that a load it starts reports back to this
     * view. The final updateViews picks up any model changes made while the view was detached.
     */
    protected override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        model.addListener(playlistListener)
        model.notifier.addListener(musicTrackListener)
        model.trackQueue.addListener(playerListener)
        lifecycleHandler.addListener(listener)
        // Passes the listener to TrackMenuDialog for this activity. Detach passes null for the
        // same activity.
        TrackMenuDialog.showFrom(activity, listener)
        updateViews()
    }

    protected override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        scrollHelper.updateInsets()
    }

    /**
     * Removes exactly the observers added in onAttachedToWindow, so a detached view receives no
     * model or player callbacks.
     */
    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        model.removeListener(playlistListener)
        model.notifier.removeListener(musicTrackListener)
        model.trackQueue.removeListener(playerListener)
        lifecycleHandler.removeListener(listener)
        TrackMenuDialog.showFrom(activity, null)
    }

    /**
     * Inflates the attach footer without attaching it to the parent. The merged adapter then
     * places the returned view.
     */
    inner class AttachFooterFactory : Callback2<View, ViewGroup> {
        public override fun call(arg: ViewGroup): View {
            val parent = arg as ViewGroup
            val footer = inflater.inflate(R.layout.music_footer_playlist_attach_music, parent, false)
            footer.findViewById<View>(R.id.music_playlist_attach_music_button)!!
                .setOnClickListener(AttachClickListener())
            return footer
        }

        private inner class AttachClickListener : View.OnClickListener {
            public override fun onClick(v: View?) {
                // Uses listener.key so the ATTACH_MUSIC result is routed back to
                // PlaylistActions.onActivityResult.
                lifecycleHandler.startActivityForResult(listener.key, Intent(activity, AttachMusicActivity::class.java), ATTACH_MUSIC)
            }
        }
    }

    /**
     * Collects every user action for this view and turns each one into a model call, a navigation
     * step or an activity start. It is created once per view and shared by all rows and menus.
     */
    internal inner class PlaylistActions : BaseViewHolder(), SwipeRefreshLayout.OnRefreshListener,
        PopupMenu.OnMenuItemClickListener, View.OnClickListener, ActionsBottomSheet.ActionListener<MusicTrack>,
        PlaylistHeaderListener, EndlessScrollListener.LoadMoreListener {
        /**
         * A playlist whose render type is the string "playlist" opens its owner's profile. Any
         * other render type, or a missing playlist, opens the artist chooser.
         */
        public override fun onOwnerClick() {
            val playlist = model.playlist
            if (playlist != null && playlist.getRenderType() == "playlist") {
                ProfileActivities.ProfileBuilder(model.ownerId).open(activity)
                return
            }
            openArtistChooser()
        }

        public override fun onRefresh() {
            model.refresh()
        }

        /**
         * Every activity resume reloads the playlist, so edits made elsewhere show up on return.
         */
        public override fun onActivityResumed(activity: Activity) {
            model.refresh()
        }

        public override fun onLoadMore() {
            if (model.hasMore()) {
                model.loadNextPage()
            }
        }

        /**
         * Dispatches on the clicked view's id. Unknown ids do nothing.
         */
        public override fun onClick(view: View) {
            when (view.id) {
                R.id.playlist_owner -> {
                    ProfileActivities.ProfileBuilder(model.ownerId).open(view.context)
                    return
                }
                R.id.shuffle -> {
                    PlaybackTracker.dispatchPlaylist("shuffle")
                    model.shuffle(view.context)
                    return
                }
                R.id.play_all -> {
                    PlaybackTracker.dispatchPlaylist("all")
                    model.trackQueue.playTracks(null, model.tracks, model.playerRefer)
                    return
                }
                R.id.playlist_follow_btn -> {
                    togglePlaylistFollow()
                    return
                }
                R.id.playlist_download_btn -> {
                    downloadAll()
                    return
                }
                R.id.back_btn -> {
                    fragment.finish()
                    return
                }
                // Opens the playlist editor with the current playlist and tracks. An OK result
                // under EDIT_PLAYLIST triggers a refresh.
                R.id.edit_btn -> {
                    if (activity != null) {
                        lifecycleHandler.startActivityForResult(
                            key, AddPlaylistFragmentBuilder()
                                .setPlaylist(model.playlist).setTracks(model.tracks).buildIntent(activity), EDIT_PLAYLIST
                        )
                    }
                    return
                }
                // The popup menu is rebuilt on each click. Editable playlists keep delete and lose
                // follow; others lose delete and keep follow.
                R.id.more_btn -> {
                    val menu = PopupMenu(view.context, view, Gravity.END, 0, R.style.MenuPopup)
                    menu.inflate(R.menu.music_playlist)
                    if (!model.isEditable()) {
                        menu.getMenu().removeItem(R.id.mi_delete_own_playlist)
                    } else {
                        menu.getMenu().removeItem(R.id.mi_toggle_follow)
                    }
                    val playlist = model.playlist
                    // For every playlist type except TYPE_PLAYLIST, the go-to-artists item is kept
                    // and retitled for searchable artists and removed otherwise. TYPE_PLAYLIST
                    // leaves the item as inflated.
                    if (playlist != null && playlist.type != Playlist.TYPE_PLAYLIST) {
                        val playlist2 = model.playlist
                        if (playlist2 != null && PlaylistUtils.isSearchableArtist(playlist2)) {
                            val item = menu.getMenu().findItem(R.id.mi_go_to_artists)
                            item.setTitle(R.string.music_artist_action_to_artist_search)
                        } else {
                            menu.getMenu().removeItem(R.id.mi_go_to_artists)
                        }
                    }
                    if (model.hasLink()) {
                        val item = menu.getMenu().findItem(R.id.mi_toggle_follow)
                        item.setTitle(R.string.music_menu_playlist_unfollow)
                    }
                    if (!model.canShare()) {
                        menu.getMenu().removeItem(R.id.mi_share)
                    }
                    // Restricted playlists lose download and play-next. They also lose follow
                    // unless a link already exists, so only unfollowing stays possible.
                    val playlist1 = model.playlist
                    if (playlist1 != null && playlist1.isRestricted) {
                        menu.getMenu().removeItem(R.id.mi_download)
                        menu.getMenu().removeItem(R.id.mi_play_next)
                        if (!model.hasLink()) {
                            menu.getMenu().removeItem(R.id.mi_toggle_follow)
                        }
                    }
                    menu.setOnMenuItemClickListener(this)
                    menu.show()
                    return
                }
                R.id.error_retry -> {
                    retryLoad()
                    return
                }
                else -> return
            }
        }

        /**
         * Returns true for every item, including unknown ids, so the popup treats each click as
         * consumed.
         */
        public override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.mi_play_next -> {
                    model.playAll(this@PlaylistView.context)
                    return true
                }
                R.id.mi_share -> {
                    val playlist = model.playlist
                    if (playlist != null && activity != null) {
                        SharingBuilder2.from(activity).setAttachment(AttachmentFactory.create(playlist))
                            .setActionsInfo(Actions.share()).show()
                    }
                    return true
                }
                // Deletion happens only after the user confirms. Success comes back through
                // onPlaylistDeleted, which posts the event and closes the fragment.
                R.id.mi_delete_own_playlist -> {
                    val builder = TooltipDialog.TooltipBuilder(this@PlaylistView.context)
                    builder.setTitle(R.string.confirm)
                        .setMessage(R.string.music_alert_remove_playlist_message)
                        .setPositiveButton(R.string.picker_yes, DialogInterface.OnClickListener { dialog, which -> model.deletePlaylist() })
                        .setNegativeButton(R.string.picker_no, DialogInterface.OnClickListener { _, _ -> })
                    builder.show()
                    return true
                }
                R.id.mi_toggle_follow -> {
                    togglePlaylistFollow()
                    return true
                }
                R.id.mi_go_to_artists -> {
                    openArtistChooser()
                    return true
                }
                R.id.mi_download -> {
                    downloadAll()
                    return true
                }
                else -> return true
            }
        }

        private fun downloadAll() {
            model.download(activity)
        }

        /**
         * Handles track menu actions. Known actions return true even when they end up doing
         * nothing; unknown actions return false.
         */
        public override fun onActionClick(context: Context, `object`: MusicTrack, action: Int): Boolean {
            val track: MusicTrack? = `object`
            when (action) {
                // The track is stored in the notifier before the playlist picker opens, because
                // the OPEN_PLAYLIST result only carries the chosen playlist.
                R.id.music_action_add_to_playlist -> {
                    if (activity != null) {
                        model.notifier.selectTrack(track)
                        lifecycleHandler.startActivityForResult(
                            key,
                            PlaylistsFragmentBuilder().setPickMode(true).buildIntent(activity),
                            OPEN_PLAYLIST
                        )
                    }
                    return true
                }

                // The remove action acts only when the notifier's isTrackPlaying returns true for
                // the track; otherwise it returns true without changes.
                R.id.music_action_remove_from_my_music -> {
                    if (model.notifier.isTrackPlaying(track)) {
                        if (model.playlist != null) {
                            val playlist = model.playlist
                            // For a saved playlist, removal skips the confirmation dialog and
                            // updates the local list directly.
                            if (playlist != null && playlist.type == Playlist.TYPE_SAVED) {
                                val currentAdapter = tracksAdapter
                                // Removing the last saved track deletes the whole playlist
                                if (currentAdapter != null && 1 == currentAdapter.itemCount) {
                                    model.deletePlaylist()
                                    return true
                                } else {
                                    // Removes the track by its unique id, drops it from the
                                    // model's list, and then runs the same row update path as the
                                    // notifier callback.
                                    AudioFacade.removeTracks(arrayOf(track!!.uniqueId))
                                    val tracks = model.tracks
                                    if (tracks != null) {
                                        tracks.remove(track)
                                    }
                                    musicTrackListener.onPlaylistTrackChanged(model.notifier, model.playlist!!, track)
                                    return true
                                }
                            }
                        }

                        // Other playlists ask for confirmation first. The playlist is passed to
                        // the delete only when it is editable and not an album; otherwise null is
                        // passed.
                        val builder = TooltipDialog.TooltipBuilder(this@PlaylistView.context)
                        builder.setTitle(R.string.confirm).setMessage(R.string.music_alert_remove_audio_message)
                        var playlist: Playlist? = null
                        if (model.playlist != null && model.playlist!!.type != Playlist.TYPE_ALBUM && model.isEditable()
                        ) {
                            playlist = model.playlist
                        }
                        builder.setPositiveButton(R.string.picker_yes, RemoveTrackConfirmListener(playlist, this, track))
                            .setNegativeButton(R.string.picker_no, DialogInterface.OnClickListener { _, _ -> })
                        builder.show()
                        return true
                    }
                    return true
                }

                R.id.music_action_play_similar -> {
                    model.trackQueue.playSimilar(this@PlaylistView.context, track!!, model.playerRefer)
                    return true
                }

                R.id.music_action_go_to_artists -> {
                    ArtistChooserBottomSheet.showTrack(activity, track, model.playerRefer)
                    return true
                }

                else -> return false
            }
        }

        /**
         * Only OK results are handled. Each request code selects one branch.
         */
        public override fun onActivityResult(refer: String, requestCode: Int, resultCode: Int, data: Intent?) {
            if (Activity.RESULT_OK != resultCode) {
                return
            }
            // Needs both the track stored by the add-to-playlist action and the result data. The
            // chosen playlist is read from the "result" extra.
            if (OPEN_PLAYLIST == requestCode) {
                val observer = model.notifier
                val track = observer.getSelectedTrack()
                if (track == null || data == null) {
                    return
                }
                if (data.hasExtra("result")) {
                    model.notifier.addTrack(track, data.getParcelableExtra<Parcelable>("result") as Playlist?, model.playerRefer)
                }
            } else if (ATTACH_MUSIC == requestCode) {
                if (data == null) {
                    return
                }
                // The attached tracks are read from the "result_attached" extra and handed to the
                // model. The confirmation and row updates follow in onTracksAttached.
                if (data.hasExtra("result_attached")) {
                    model.addTracks(data.getParcelableArrayListExtra<Parcelable>("result_attached") as ArrayList<MusicTrack>)
                }
            } else if (EDIT_PLAYLIST == requestCode) {
                // After editing, the playlist is reloaded through the same path as
                // pull-to-refresh.
                onRefresh()
            }
        }

        /**
         * Runs the track delete when the dialog's positive button is pressed, using the playlist
         * chosen when the dialog was built.
         */
        private inner class RemoveTrackConfirmListener(private val playlist: Playlist?, private val actions: PlaylistActions, private val track: MusicTrack?) : DialogInterface.OnClickListener {
            public override fun onClick(dialog: DialogInterface, which: Int) {
                model.notifier.deleteTrack(track!!, playlist)
            }
        }

        private fun openArtistChooser() {
            ArtistChooserBottomSheet.showPlaylist(activity, model.playlist, model.playerRefer)
        }

        /**
         * Both the follow button and the follow menu item route here.
         */
        private fun togglePlaylistFollow() {
            model.loadLink()
        }
    }

    companion object {
        // Request codes for results delivered through the lifecycle handler
        private const val ATTACH_MUSIC = 11
        /**
         * These values must stay distinct, because onActivityResult tells the three flows apart
         * only by request code.
         */
        private const val OPEN_PLAYLIST = 10
        private val EDIT_PLAYLIST: Int = 12
    }
}
