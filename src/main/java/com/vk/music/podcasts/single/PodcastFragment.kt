/*
 * Shows one podcast episode page, with a presenter created in the constructor that loads data and
 * calls back into the view methods here. Those methods switch a ViewAnimator between progress,
 * error and a refreshable list. The list merges four adapters in this order: the main episode, a
 * header, the other episodes and a loading footer toggled around paging. The local tracks list
 * mirrors the other episodes and is passed to the presenter as the play queue. Toolbar items act
 * on the presenter's current page track, and fave changes also arrive through the
 * PodcastEpisodeRequest listener hub.
 */
package com.vk.music.podcasts.single

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.ClipboardManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import android.widget.ViewAnimator

import com.vk.api.fave.PodcastEpisodeRequest
import com.vk.core.fragments.PresenterFragment
import com.vk.core.util.ContextUtils
import com.vk.core.util.ToastUtils
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.lists.AdapterMerger
import com.vk.music.MusicListInsets
import com.vk.music.dto.PodcastPage
import com.vk.music.fragment.menu.TrackMenuDialog
import com.vk.music.model.PlayerModel
import com.vk.music.podcasts.single.adapter.PodcastTracksAdapter
import com.vk.music.podcasts.single.PodcastContract.PodcastPresenter
import com.vk.music.podcasts.single.PodcastContract.PodcastView
import com.vk.music.ui.track.PlayingIndicatorHolder
import com.vk.music.ui.track.TrackListAdapter2
import com.vk.music.view.adapter.ToggleItemAdapter
import com.vk.music.view.EndlessScrollListener
import com.vk.navigation.NavigationBuilder
import com.vk.profile.ui.ProfileActivities
import com.vk.sharing.attachment.AttachmentFactory
import com.vk.sharing.action.Actions
import com.vk.sharing.SharingBuilder2
import com.renrero.next.R
import com.renrero.next.api.groups.GroupSubscribeRequest
import com.renrero.next.audio.MusicTrack
import com.renrero.next.helpers.FragmentHelper
import com.renrero.next.data.Groups
import com.renrero.next.data.VKList
import com.renrero.next.ui.ErrorViewHelper
import com.renrero.next.ViewUtils

/**
 * Фрагмент страницы подкаста. Данные получает от презентера.
 */
class PodcastFragment : PresenterFragment<PodcastPresenter>(), PodcastEpisodeRequest.Listener, PodcastView {

    // region Views
    private lateinit var tabletHelper: MusicListInsets

    /**
     * Switches among the progress view, the error view and the refresh layout by looking each up
     * with indexOfChild.
     */
    private lateinit var animator: ViewAnimator
    private lateinit var progressView: View
    private lateinit var refreshLayout: SwipeRefreshLayout

    private lateinit var recyclerView: RecyclerView
    /**
     * Footer made visible when the scroll listener starts a loadMore, and hidden again by
     * appendTracks or hideLoadingFooter.
     */
    private lateinit var loadingFooterAdapter: ToggleItemAdapter
    /**
     * Header above the other episodes, visible only when the page has at least one other track.
     */
    private lateinit var otherEpisodesHeader: ToggleItemAdapter

    /**
     * Title flips between add and remove according to the page track's podcastInfo.isFavorite; it
     * is assigned in onCreateView, before which updateFaveTitle cannot run.
     */
    private lateinit var toggleFave: MenuItem
    /**
     * Hidden after a successful subscription or whenever the page's canSubscribe is not true.
     */
    private var subscribeItem: MenuItem? = null

    private lateinit var errorViewHelper: ErrorViewHelper
    // endregion

    private val contentAdapter = AdapterMerger()
    private val trackAdapter: PodcastTracksAdapter
    /**
     * Queue passed to playTrack. It is replaced in showPage and extended in appendTracks, in step
     * with trackListAdapter.
     */
    private val tracks = arrayListOf<MusicTrack>()
    private val trackListAdapter: TrackListAdapter2

    /**
     * Runs before any lifecycle callback, so the presenter already exists when onCreate hands it
     * the episode ids.
     */
    init {
        presenter = PodcastPresenter(this)
        // Holds only the main episode; a click plays it with the other episodes as the queue.
        trackAdapter = PodcastTracksAdapter(presenter!!) {
            data: MusicTrack -> presenter?.playTrack(data, tracks)
        }

        // Adapter for the other episodes, built on the presenter's player model.
        trackListAdapter = TrackListAdapter2.Builder(presenter!!.playerModel)
                .setLayoutRes(R.layout.music_audio_item_playlist)
                .setMenuClickHandler { _, data ->
                    if (data.ownerId == presenter!!.ownerId && data.id == presenter!!.episodeId) {
                        // A track with the same owner id and id as the page episode is played in
                        // place with the queue; any other track is opened through the presenter.
                        presenter?.playTrack(data, tracks)
                    } else {
                        presenter?.openEpisode(data, this)
                    }
                }
                .setItemClickHandler { v, data ->
                    presenter?.let {
                        // Builds the track action menu from the presenter's playlist and player
                        // models and shows it in the activity hosting the clicked view.
                        val menu = TrackMenuDialog.TrackActionMenu(
                                data, null, it.playlistModel,
                                it.playerModel, presenter?.playerCallback
                        )
                        menu.showIn(ContextUtils.toActivity(v.context)!!)
                    }
                }
                .build()
    }

    /**
     * Observer added in onResume and removed in onPause. On each play, pause or stop it refreshes
     * the indicators of the visible rows without rebinding the list.
     */
    private val playlistListener = object : PlayerModel.PlayerModelObserver {

        override fun onStopped(m: PlayerModel) {
            updateViewsIndicator()
        }

        override fun onPlaying(m: PlayerModel) {
            updateViewsIndicator()
        }

        override fun onPaused(m: PlayerModel) {
            updateViewsIndicator()
        }

        private fun updateViewsIndicator() {
            // Walks only the rows currently attached to the RecyclerView; holders that are not
            // PlayingIndicatorHolder are skipped by the safe cast.
            val count = recyclerView.childCount
            for (i in 0 until count) {
                val holder =
                        recyclerView.findContainingViewHolder(
                                recyclerView.getChildAt(i)
                        )
                (holder as? PlayingIndicatorHolder)?.updateIndicator()
            }
        }
    }

    /**
     * Listener hub callback for a fave change, keyed by owner id and episode id. A matching entry
     * among the other episodes gets its flag set and the whole merged list is redrawn. If the
     * page's main track matches, its flag, adapter and menu title are updated as well. For
     * example, oid -5 and id 7 that match both the main track and a list entry update both
     * sections.
     */
    override fun onStateChanged(oid: Int, id: Int, isLiked: Boolean) {
        tracks.find { it.ownerId == oid && it.id == id }?.let {
            it.podcastInfo?.isFavorite = isLiked
            contentAdapter.notifyDataSetChanged()
        }
        presenter?.page?.track?.let {
            if (it.ownerId == oid && it.id == id) {
                it.podcastInfo?.isFavorite = isLiked
                trackAdapter.notifyDataSetChanged()
                updateFaveTitle(it)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the list insets for the new configuration.
        tabletHelper.updateInsets()
    }

    // region Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ids come from PodcastFragmentBuilder; Bundle.getInt yields 0 for a missing key.
        arguments?.let {
            presenter?.setEpisode(it.getInt(OWNER_ID), it.getInt(EPISODE_ID))
        }
        // Registered for the fragment's whole lifetime and removed only in onDestroy.
        PodcastEpisodeRequest.ListenerHub.addListener(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.music_fragment_podcast_screen, container, false)
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        ViewUtils.setNavigationIcon(toolbar, R.drawable.ic_back_24)
        toolbar.title = getString(R.string.music_title_podcast)
        toolbar.setNavigationOnClickListener { FragmentHelper.goBack(this) }
        toolbar.menu.add(R.string.music_add_to_favorites).let {
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            it.setOnMenuItemClickListener {
                // Does nothing until the page has a track.
                presenter?.let { p -> p.page?.track?.let { p.toggleFave(it) } }
                true
            }
            toggleFave = it
        }
        toolbar.menu.add(R.string.podcast_page_go_to_author).let {
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            it.setOnMenuItemClickListener {
                // Opens the profile for the episode's owner id.
                presenter?.page?.track?.let { ProfileActivities.ProfileBuilder(it.ownerId).open(context) }
                true
            }
        }
        toolbar.menu.add(R.string.podcast_page_subscribe_to_author).let {
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            it.setOnMenuItemClickListener {
                // A missing page or track gives 0, which fails the ownerId < 0 check. Only a
                // negative owner id together with canSubscribe true sends a request.
                val ownerId = presenter?.page?.track?.ownerId ?: 0
                if (presenter?.page?.canSubscribe == true && ownerId < 0) {
                    subscribeGroup(ownerId) {
                        // On success the page flag is cleared and the item hidden so it cannot be
                        // used again.
                        presenter?.page?.clearCanSubscribe(true)
                        subscribeItem?.isVisible = false
                    }
                }
                true
            }
            subscribeItem = it
        }
        // Uses whatever page exists when the view is built; showPage sets this again once data
        // arrives.
        subscribeItem?.isVisible = presenter?.page?.canSubscribe == true

        toolbar.menu.add(R.string.share).let {
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            it.setOnMenuItemClickListener {
                presenter?.page?.track?.let { sharableTrack ->
                    val attachment = AttachmentFactory.create(sharableTrack)
                    // Shares the page track as an attachment with the default action set.
                    SharingBuilder2.from(toolbar.context).setAttachment(attachment).setActionsInfo(Actions.defaults()).show()
                }
                true
            }
        }
        toolbar.menu.add(R.string.copy_link).let { item ->
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            item.setOnMenuItemClickListener {
                presenter?.page?.track?.let {
                    val clipboardManager =
                        activity?.getSystemService(Context.CLIPBOARD_SERVICE)
                                as ClipboardManager?
                    clipboardManager?.text = "https://vk.com/podcast${it.ownerId}_${it.id}"
                    Toast.makeText(activity, R.string.link_copied, Toast.LENGTH_SHORT).show()
                }
                true
            }
        }

        animator = view.findViewById(R.id.content_animator)
        progressView = view.findViewById(R.id.progress)

        errorViewHelper = ErrorViewHelper(view.findViewById(R.id.error))
        // Retry goes back to the presenter, which drives the view again through showProgress,
        // showPage or showError.
        errorViewHelper.setOnRetryClickListener(View.OnClickListener { presenter?.retry() })

        refreshLayout = view.findViewById(R.id.refresh_layout)
        refreshLayout.setColorSchemeResources(R.color.header_blue)
        refreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // Pull-to-refresh reloads through the presenter; showPage stops the spinner only when
            // the new page has a main track.
            presenter?.refresh()
        })

        recyclerView = view.findViewById(R.id.list)
        otherEpisodesHeader = ToggleItemAdapter(inflater, R.layout.music_header_other_episodes, 1)

        loadingFooterAdapter = ToggleItemAdapter(inflater, R.layout.music_footer_loading, 2)
        loadingFooterAdapter.setVisible(false)

        // Order of addition is the on-screen order: main episode, header, other episodes, footer.
        contentAdapter.addAdapter(trackAdapter)
        contentAdapter.addAdapter(otherEpisodesHeader)
        contentAdapter.addAdapter(trackListAdapter)
        contentAdapter.addAdapter(loadingFooterAdapter)
        recyclerView.adapter = contentAdapter

        with (LinearLayoutManager(recyclerView.context)) {
            recyclerView.addOnScrollListener(
                EndlessScrollListener(this, 15).apply {
                    setLoadMoreListener(object : EndlessScrollListener.LoadMoreListener {
                        override fun onLoadMore() {
                            presenter?.let {
                                // canLoadMore guards the request. The footer is shown before
                                // loadMore so it is visible while loading.
                                if (it.canLoadMore()) {
                                    loadingFooterAdapter.setVisible(true)
                                    presenter?.loadMore()
                                }
                            }
                        }
                    })
                }
            )
            // The same LinearLayoutManager instance is given to both the scroll listener and the
            // RecyclerView.
            recyclerView.layoutManager = this
        }
        // Created after the RecyclerView is configured, and refreshed in onConfigurationChanged.
        tabletHelper = MusicListInsets(recyclerView)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        PodcastEpisodeRequest.ListenerHub.removeListener(this)
    }

    /**
     * Удаляет слушатель событий плеера при приостановке фрагмента.
     */
    override fun onPause() {
        super.onPause()
        // Pairs with onResume, so indicator updates are only received while the fragment is
        // resumed.
        presenter?.playerModel?.removeListener(playlistListener)
    }

    /**
     * Добавляет слушатель событий плеера при возобновлении фрагмента.
     */
    override fun onResume() {
        super.onResume()
        presenter?.playerModel?.addListener(playlistListener)
    }
    // endregion

    // region View interface

    /**
     * Показывает ошибку.
     *
     * @param e Исключение, которое нужно показать.
     */
    override fun showError(e: VKApiExecutionException) {
        animator.displayedChild = animator.indexOfChild(errorViewHelper.view)
        errorViewHelper.showError(e)
    }

    /**
     * Показывает состояние загрузки страницы подкаста.
     */
    override fun showProgress() {
        animator.displayedChild = animator.indexOfChild(progressView)
    }

    /**
     * Показывает страницу подкаста.
     *
     * @param page Модель страницы подкаста.
     */
    override fun showPage(page: PodcastPage) {
        val pageTrack = page.track
        // A page without a main track is ignored: the animator keeps its current child and the
        // spinner is not stopped.
        if (pageTrack != null) {
            refreshLayout.isRefreshing = false

            animator.displayedChild = animator.indexOfChild(refreshLayout)

            // A null tracks list counts as zero, which hides the header.
            otherEpisodesHeader.setVisible((page.tracks?.size ?: 0) > 0)
            trackAdapter.replaceAll(listOf(pageTrack))

            trackListAdapter.replaceAll(page.tracks)

            // The queue is cleared before refilling, so a refresh does not duplicate entries.
            tracks.clear()
            tracks.addAll(page.tracks as Iterable<MusicTrack>)
            updateFaveTitle(pageTrack)
            // Read from the presenter's page rather than from the argument.
            subscribeItem?.isVisible = presenter?.page?.canSubscribe == true
        }
    }

    /**
     * Обновляет основной трек страницы.
     *
     * @param what Трек эпизода.
     */
    override fun updateTrack(what: MusicTrack) {
        // Replaces only the main section, then syncs the fave title.
        trackAdapter.replaceAll(listOf(what))
        updateFaveTitle(what)
    }

    /**
     * Добавляет треки в список треков, а также скрывает лоадер подгрузки списка треков.
     *
     * @param tracks Список подгруженных треков.
     */
    override fun appendTracks(tracks: VKList<MusicTrack>) {
        loadingFooterAdapter.setVisible(false)
        // The adapter and the local queue receive the same batch, so the queue keeps matching the
        // list.
        trackListAdapter.addAll(tracks)
        this.tracks.addAll(tracks)
    }

    /**
     * Обновляет отображение трека страницы.
     */
    override fun notifyTracksChanged() {
        trackAdapter.notifyDataSetChanged()
    }

    /**
     * Скрывает лоадер подгрузки списка треков.
     */
    override fun hideLoadingFooter() {
        loadingFooterAdapter.setVisible(false)
    }
    // endregion

    // region Faves UI
    override fun showUnfaveDone() {
        ToastUtils.show(R.string.podcast_toast_unfave_done)
    }

    override fun showUnfaveFailed() {
        ToastUtils.show(R.string.podcast_toast_unfave_failed)
    }

    override fun showFaveDone() {
        ToastUtils.show(R.string.podcast_toast_fave_done)
    }

    override fun showFaveFailed() {
        ToastUtils.show(R.string.podcast_toast_fave_failed)
    }

    private fun updateFaveTitle(track: MusicTrack) {
        // Leaves the title unchanged when the track has no podcastInfo.
        track.podcastInfo?.let {
            toggleFave.setTitle(
                    if (it.isFavorite) R.string.music_remove_from_favorites else R.string.music_add_to_favorites
            )
        }
    }
    // endregion

    private fun subscribeGroup(
            groupId: Int,
            onSuccess: () -> Unit
    ) {
        // groupId is a negative owner id, and negating it gives the positive group id; for
        // example, -42 becomes 42. On success the groups data is reloaded, the callback runs and a
        // toast confirms the subscription.
        GroupSubscribeRequest(-groupId, false)
                .toObservable()
                .subscribe(
                        {
                            Groups.reload(true)
                            onSuccess()
                            ToastUtils.show(R.string.group_subscribed)
                        },
                        {
                            // Ошибка подписки игнорируется
                        }
                )
    }

    class ProfileNavigator

    /**
     * Stores the ids under the same keys that onCreate reads back.
     */
    class PodcastFragmentBuilder(ownerId: Int, episodeId: Int) : NavigationBuilder(PodcastFragment::class.java) {
        init {
            args.putInt(EPISODE_ID, episodeId)
            args.putInt(PodcastFragment.OWNER_ID, ownerId)
        }
    }

    companion object {
        /**
         * Bundle keys shared by PodcastFragmentBuilder and onCreate.
         */
        private const val OWNER_ID = "Podcast.OwnerId"
        private const val EPISODE_ID = "Podcast.EpisodeId"
    }
}
