/*
 * Shows a model's music sections as a scrolling list inside a view animator that switches between
 * its progress, error and list children. The constructor inflates the page, puts a section adapter
 * and a loading footer into one merged adapter, and draws dividers between sections. While
 * attached to a window, the view registers listeners on the model, its section model, its track
 * list and its playlist controller, and it removes them on detach. Model callbacks replace or
 * extend the list, toggle the footer and pick the visible child through updateState, while player
 * state changes refresh the visible track rows.
 */
package com.vk.music.sections

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.support.annotation.LayoutRes
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ViewAnimator
import com.vk.api.base.showError
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.music.MusicListInsets
import com.vk.music.dto.Playlist
import com.vk.music.dto.Section
import com.vk.music.fragment.menu.ActionsBottomSheet
import com.vk.music.fragment.menu.TrackMenuDialog
import com.vk.music.model.MusicPlayerModel
import com.vk.music.model.PlayerModel
import com.vk.music.playlist.AddToPlaylistAction
import com.vk.music.sections.types.FakeAudioHeaderViewHolder
import com.vk.music.sections.types.FakeAudioViewHolder
import com.vk.music.sections.types.SectionViewHolder
import com.vk.music.ui.base.BaseHolder
import com.vk.music.ui.base.BaseMusicAdapter
import com.vk.music.view.EndlessScrollListener
import com.vk.music.view.adapter.ToggleItemAdapter
import com.vk.music.view.special.SpecialSectionViewHolder
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.audio.MusicTrack
import com.renrero.next.audio.player.PlayerRefer
import com.renrero.next.ui.ErrorViewHelper

/**
 * withSearch selects the search variant of the section block layout and is forwarded to the
 * adapter and from there to the fake audio header holder.
 */
@SuppressLint("ViewConstructor")
class SectionsView(context: Context, internal val model: SectionsView2, @LayoutRes private val withSearch: Boolean) : ViewAnimator(context), SwipeRefreshLayout.OnRefreshListener, AddToPlaylistAction.Callback {

    private val adapter: SectionsAdapter
    private val progressView: View
    private val errorView: ErrorViewHelper
    private val refreshLayout: SwipeRefreshLayout
    private val footerView: ToggleItemAdapter
    private val recyclerView: RecyclerView
    private val layoutHelper: MusicListInsets
    var addToPlaylistAction: AddToPlaylistAction? = null
    /**
     * Set when saved state is restored; the next change to VISIBLE clears the flag and calls reset
     * once.
     */
    private var wasRestored = false
    /**
     * Handles track menu actions for every holder and is registered with TrackMenuDialog while
     * attached; it is assigned in init before the adapter because the adapter takes it as a
     * constructor argument.
     */
    private var menuListener: ActionsBottomSheet.ActionListener<MusicTrack>

    /**
     * Registered with the model only between onAttachedToWindow and onDetachedFromWindow.
     */
    private val sectionsListener: SectionsView2.SectionsViewListener = object : SectionsView2.SectionsViewListener {
        override fun onRefresh() {}

        override fun onSectionLoaded(section: Section, data: Any?) {}

        // Replaces the adapter contents with the model's full list, shown from the top, then lets
        // updateState choose the visible child.
        override fun onAttached(view: SectionsView2) {
            scrollToTop()
            adapter.setSections(view.sections)
            footerView.setVisible(view.isLoading)
            updateState()
        }

        // Treats the model's list as an extension of the current one. With 10 rows shown and 15
        // filtered sections now in the model, only positions 10 to 14 are announced as inserted,
        // and earlier rows are not rebound.
        override fun onDetached(view: SectionsView2) {
            adapter.appendSections(view.sections)
            footerView.setVisible(view.isLoading)
        }

        override fun onError(view: SectionsView2, error: VKApiExecutionException) {
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }
            // The error view replaces the content only when nothing has loaded yet; sections
            // already on screen stay, and only the refresh spinner stops.
            if (view.sections == null) {
                displayedChild = indexOfChild(errorView.getView())
                errorView.showError(error)
            }
        }
    }

    @LayoutRes
    private fun getSectionBlockLayoutId(): Int {
        if (withSearch) {
            return R.layout.music_section_search
        } else {
            return R.layout.music_section
        }
    }

    init {
        menuListener = object : ActionsBottomSheet.ActionListener<MusicTrack> {
            override fun onActionClick(context: Context, track: MusicTrack, actionId: Int): Boolean {
                when (actionId) {
                    R.id.music_action_play_similar -> {
                        model.trackList.playSimilar(getContext(), track, PlayerRefer.SIMILAR)
                        return true
                    }
                    R.id.music_action_add_to_playlist -> {
                        model.sectionModel.playTrack(track)
                        ContextUtils.findActivity(getContext())?.let { addToPlaylistAction?.show(it) }
                        return true
                    }
                    else -> {
                        return false
                    }
                }
            }
        }
        id = R.id.music_artist_section
        adapter = SectionsAdapter(model, menuListener, getSectionBlockLayoutId(), withSearch, Screen.isTablet(context))
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.music_page, this)
        // With this off, only children that are not GONE are measured, so the view's size follows
        // the child that the animator is showing.
        setMeasureAllChildren(false)
        progressView = findViewById(R.id.progress)
        errorView = ErrorViewHelper(findViewById(R.id.error))
        // Retry reloads from the model and switches to the progress child.
        errorView.setOnRetryClickListener(View.OnClickListener { retry(this) })
        refreshLayout = findViewById(R.id.refresh_layout)
        refreshLayout.setColorSchemeResources(R.color.header_blue)
        refreshLayout.setOnRefreshListener(this)
        // A one-row adapter for the loading footer; its visibility follows model.isLoading here
        // and in the attach and detach callbacks.
        footerView = ToggleItemAdapter(inflater, R.layout.music_footer_loading, -1)
        footerView.setVisible(model.isLoading)
        recyclerView = findViewById(R.id.list)
        // Keeps the side padding from the layout and sets the top and bottom padding to zero.
        recyclerView.setPadding(recyclerView.paddingLeft, 0, recyclerView.paddingRight, 0)
        val layoutManager = LinearLayoutManager(context)
        val scrollListener = EndlessScrollListener(layoutManager, 5)
        scrollListener.setLoadMoreListener(object : EndlessScrollListener.LoadMoreListener {
            override fun onLoadMore() {
                if (model.isLoading) {
                    model.hideLoading()
                }
            }
        })
        recyclerView.addOnScrollListener(scrollListener)
        // While the list is dragged or settling, the parent is asked not to intercept touches, so
        // an enclosing scrollable container cannot take over the gesture; returning to idle lets
        // the parent intercept again.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                getParent()?.requestDisallowInterceptTouchEvent(newState != RecyclerView.SCROLL_STATE_IDLE)
            }
        })
        recyclerView.addOnItemTouchListener(TouchInterceptor())
        recyclerView.setLayoutManager(layoutManager)
        // Keeps up to 20 off-screen item views bound to their positions, so rows scrolled back
        // into view can skip a rebind.
        recyclerView.setItemViewCacheSize(20)
        // Sections are added first and the footer last, so merged positions below the section
        // adapter's count map directly to sections, and the divider check depends on that order.
        val mergeAdapter = me.brasavel.appkit.c.MergeRecyclerAdapter()
        mergeAdapter.addAdapter(adapter)
        mergeAdapter.addAdapter(footerView)
        recyclerView.setAdapter(mergeAdapter)
        // Divider under each section except the last one and the special, artist and fake audio ones
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val leftOffset = Screen.dp(16)
            private val divider: Drawable
            private val dividerHeight: Int

            init {
                divider = ViewUtils.getDrawable(context, R.drawable.music_divider_1)
                dividerHeight = divider.getIntrinsicHeight()
            }

            override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val layoutManager = parent.getLayoutManager()!!
                val childCount = layoutManager.childCount
                for (i in 0..childCount - 1) {
                    val child = layoutManager.getChildAt(i)!!
                    val position = layoutManager.getPosition(child)
                    // Skips children whose position is no longer within the merged adapter's item
                    // count.
                    if (position >= parent.getAdapter()!!.itemCount) {
                        continue
                    }

                    // Positions are checked against the section adapter alone. With 4 sections,
                    // positions 0 to 2 can get a divider, while position 3 (the last section) and
                    // the footer at position 4 never do.
                    val shouldDraw = (position < adapter.itemCount - 1
                            && adapter.getItemViewType(position) != Section.Type.audios_special.ordinal
                            && adapter.getItemViewType(position) != Section.Type.artist.ordinal
                            && adapter.getItemViewType(position) != Section.Type.fake_audio_header.ordinal
                            && adapter.getItemViewType(position) != Section.Type.fake_audio.ordinal)
                    if (shouldDraw) {
                        // Smart suggestion sections get a full-width divider; every other divider
                        // that is drawn starts 16 dp in from the child's left edge.
                        val left = (child.left + (if (position < adapter.itemCount && adapter.getItemViewType(position) != Section.Type.suggestions_smart.ordinal) leftOffset else 0))
                        val right = (child.right - (0))
                        // The divider is painted over the bottom dividerHeight pixels of the
                        // child, not in added space, because no item offsets are set.
                        divider.setBounds(left, child.bottom - dividerHeight, right, child.bottom)
                        divider.draw(canvas)
                    }
                }
            }
        })
        layoutHelper = MusicListInsets(recyclerView)
    }

    /**
     * Empties the list, shows the progress child and asks the model to show loading.
     */
    fun reset() {
        adapter.setSections(emptyList<Section>())
        displayedChild = indexOfChild(progressView)
        model.showLoading()
    }

    fun scrollToTop() {
        recyclerView.scrollToPosition(0)
    }


    override fun onRestoreInstanceState(parcelable: Parcelable) {
        super.onRestoreInstanceState(parcelable)
        wasRestored = true
    }

    /**
     * A restored view reloads once, on its first change to VISIBLE after restoration; later
     * visibility changes do nothing until state is restored again.
     */
    override fun onVisibilityChanged(v: View, visibility: Int) {
        super.onVisibilityChanged(v, visibility)
        if (wasRestored && visibility == View.VISIBLE) {
            wasRestored = false
            reset()
        }
    }

    /**
     * Each listener added here is removed in onDetachedFromWindow, so a detached view stays
     * unregistered. findActivity must return an activity, or the !! throws. updateState then
     * brings the visible child in line with what the model already holds.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        model.addListener(sectionsListener)
        model.sectionModel.addListener(playlistTrackListener)
        model.trackList.addListener(modelChangeListener)
        model.playlistController.addListener(playlistActionListener)
        TrackMenuDialog.showFrom(ContextUtils.findActivity(getContext())!!, menuListener)
        updateState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        layoutHelper.updateInsets()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        model.removeListener(sectionsListener)
        model.sectionModel.removeListener(playlistTrackListener)
        model.trackList.removeListener(modelChangeListener)
        model.playlistController.removeListener(playlistActionListener)
        TrackMenuDialog.showFrom(ContextUtils.findActivity(getContext())!!, null)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        model.release()
        return super.onInterceptTouchEvent(ev)
    }

    /**
     * A swipe-to-refresh asks the model to show loading; the spinner is stopped later in
     * updateState or onError.
     */
    override fun onRefresh() {
        model.showLoading()
    }

    /**
     * There are three outcomes. If sections are present, the list shows and the spinner stops. If
     * there are no sections but there is a title, the error child shows. If there are neither, the
     * model is asked to refresh and the current child stays.
     */
    private fun updateState() {
        if (model.sections == null) {
            if (model.title != null) {
                displayedChild = indexOfChild(errorView.getView())
            } else {
                model.refresh()
            }
        } else {
            displayedChild = indexOfChild(refreshLayout)
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * A null playlist means nothing was picked and is ignored; otherwise the section model's
     * current track, if there is one, is added to that playlist.
     */
    override fun onPlaylistChosen(playlist: Playlist?) {
        if (playlist != null) {
            model.sectionModel.currentTrack?.let { model.sectionModel.addTrack(it, playlist, model.playerHelper) }
        }
    }

    /**
     * Walks only the RecyclerView's current child views: section holders refresh their track rows,
     * and fake audio holders refresh their single track.
     */
    private fun refreshVisibleHolders() {
        for (i in 0..(recyclerView.childCount - 1)) {
            val holderView = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
            if (holderView is SectionViewHolder) {
                holderView.refreshTracks()
            }
            if (holderView is FakeAudioViewHolder) {
                holderView.refreshTrack()
            }
        }
    }

    /**
     * Maps each filtered section to a holder by its type ordinal; a single RecycledViewPool is
     * created here and handed to every SectionViewHolder.
     */
    private class SectionsAdapter(private val sectionsView: SectionsView2, private val menuListener: ActionsBottomSheet.ActionListener<MusicTrack>, @LayoutRes private val layoutId: Int, private val withSearch: Boolean, private val showArtist: Boolean) : BaseMusicAdapter<Section, BaseHolder<Section>>() {
        private val viewPool = RecyclerView.RecycledViewPool()
        private var sectionItems = listOf<Section>()

        /**
         * Starts with the model's current sections, filtered the same way as later updates.
         */
        init {
            setSections(sectionsView.sections)
        }

        override fun bindItem(holder: BaseHolder<Section>, position: Int) {
            holder.bind(sectionItems[position], position)
        }

        fun setSections(list: List<Section>?) {
            sectionItems = filterSections(list)
            notifyDataSetChanged()
        }

        fun appendSections(list: List<Section>?) {
            val newSectionItems = filterSections(list)
            // An empty filtered list leaves the adapter unchanged, so a null or empty input never
            // clears existing rows, unlike setSections.
            if (newSectionItems.size != 0) {
                val currentSize = sectionItems.size
                sectionItems = newSectionItems
                notifyItemRangeInserted(currentSize, newSectionItems.size - currentSize)
            }
        }

        /**
         * Null becomes an empty list. Artist sections pass only when showArtist is set, which the
         * view takes from Screen.isTablet, and unknown sections are always dropped. For example,
         * artist, audios, unknown gives only audios on a phone, and artist then audios on a
         * tablet.
         */
        private fun filterSections(list: List<Section>?): List<Section> {
            return (list ?: listOf()).filter { it.type != Section.Type.artist || showArtist }.filter { it.type != Section.Type.unknown }
        }

        override fun getItemCount(): Int {
            return sectionItems.size
        }

        /**
         * View types are the Section.Type ordinals from getItemViewType. Three types get dedicated
         * holders, and every other type, artist included, uses SectionViewHolder with the block
         * layout.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder<Section> {
            val sectionType = SectionViewHolder.typeOf(viewType)
            return when (sectionType) {
                Section.Type.audios_special -> SpecialSectionViewHolder(parent, sectionsView) as BaseHolder<Section>
                Section.Type.fake_audio -> FakeAudioViewHolder(parent, sectionsView, menuListener)
                Section.Type.fake_audio_header -> FakeAudioHeaderViewHolder(parent, withSearch)
                else -> SectionViewHolder(parent, viewType, layoutId, sectionsView, menuListener, viewPool)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return sectionItems[position].type.ordinal
        }
    }


    /**
     * Registered with the playlist controller only while the view is attached.
     */
    private val playlistActionListener = PlaylistActionCallbacks()

    /**
     * Every stop, play or pause refreshes the visible track rows so they are redrawn for the new
     * player state.
     */
    private val modelChangeListener = object : PlayerModel.PlayerModelObserver {
        override fun onStopped(playerModel: PlayerModel) = refreshVisibleHolders()
        override fun onPlaying(playerModel: PlayerModel) = refreshVisibleHolders()
        override fun onPaused(playerModel: PlayerModel) = refreshVisibleHolders()
    }

    /**
     * Registered with the section model while attached. Success callbacks show a toast, error
     * callbacks pass the exception to showError with this view's context, and onTrackRemoved does
     * nothing.
     */
    private val playlistTrackListener: MusicPlayerModel.MusicPlayerListener = object : MusicPlayerModel.MusicPlayerListener {
        override fun onTrackChanged(model: MusicPlayerModel, track: MusicTrack) {
            ToastUtils.show(R.string.music_toast_audio_addition_done)
        }

        override fun onTrackRemoved(model: MusicPlayerModel, track: MusicTrack) {}

        override fun onPlaylistChanged(model: MusicPlayerModel, playlist: Playlist) {
            ToastUtils.show(resources.getString(R.string.music_toast_audio_addition_to_playlist_done, playlist.title))
        }

        override fun onTrackRemoveError(model: MusicPlayerModel, error: VKApiExecutionException) {
            error.showError(context)
        }

        override fun onPlaylistTrackChanged(model: MusicPlayerModel, playlist: Playlist, track: MusicTrack) {
            ToastUtils.show(R.string.music_toast_audio_removal_done)
        }

        override fun onTrackLoaded(model: MusicPlayerModel, track: MusicTrack) {
            ToastUtils.show(R.string.podcast_toast_unfave_done)
        }

        override fun onTrackSaved(model: MusicPlayerModel, track: MusicTrack) {
            ToastUtils.show(R.string.podcast_toast_fave_done)
        }

        override fun onTrackSaveError(model: MusicPlayerModel, error: VKApiExecutionException) {
            error.showError(context)
        }

        override fun onTrackLoadError(model: MusicPlayerModel, error: VKApiExecutionException) {
            error.showError(context)
        }

        override fun onQueueError(model: MusicPlayerModel, error: VKApiExecutionException) {
            error.showError(context)
        }

        override fun onPauseError(model: MusicPlayerModel, error: VKApiExecutionException) {
            error.showError(context)
        }

        override fun onPlayerError(model: MusicPlayerModel, error: VKApiExecutionException) {
            error.showError(context)
        }
    }

    companion object {
        @JvmStatic
        fun create(context: Context, model: SectionsView2): SectionsView {
            return SectionsView(context, model, false)
        }

        /**
         * The progress child stays visible until a model callback or updateState switches to
         * another child.
         */
        private fun retry(view: SectionsView) {
            view.model.refresh()
            view.displayedChild = view.indexOfChild(view.progressView)
        }
    }
}
