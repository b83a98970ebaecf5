/*
 * Shows one owner's podcast episodes as a paged list, backed by a PodcastListPresenterImpl that
 * the fragment creates in its init block and gives the owner id from its arguments. A ViewAnimator
 * switches between the progress view, the error view and the swipe-refresh content, following the
 * presenter's showProgress, showError and showPage calls. Scrolling near the end shows a loading
 * footer and asks for more episodes while hasMore is true, and appendTracks or hideLoadingFooter
 * hides the footer again. While resumed, the fragment listens to the presenter's player model and
 * refreshes the playing indicator of visible rows on play, pause and stop.
 */
package com.vk.music.podcasts.list

import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewAnimator
import com.vk.core.fragments.PresenterFragment
import com.vk.core.util.Screen
import com.vk.core.util.getActivity
import com.vk.extensions.setPaddingWithMask
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.imageloader.view.VKCircleImageView
import com.vk.lists.AdapterMerger
import com.vk.music.MusicListInsets
import com.vk.music.dto.PodcastListPage
import com.vk.music.fragment.menu.TrackMenuDialog
import com.vk.music.model.PlayerModel
import com.vk.music.model.PlayerModel.PlayerModelObserver
import com.vk.music.podcasts.list.PodcastListContract.PodcastListPresenterApi
import com.vk.music.podcasts.list.PodcastListContract.PodcastListPresenterImpl
import com.vk.music.podcasts.list.PodcastListContract.PodcastListView
import com.vk.music.ui.track.PlayingIndicatorHolder
import com.vk.music.ui.track.TrackListAdapter2
import com.vk.music.view.EndlessScrollListener
import com.vk.music.view.adapter.ToggleItemAdapter
import com.vk.navigation.NavigationBuilder
import com.vk.profile.ui.ProfileActivities
import com.renrero.next.R
import com.renrero.next.audio.MusicTrack
import com.renrero.next.ui.ErrorViewHelper

class PodcastListFragment : PresenterFragment<PodcastListPresenterApi>(), PodcastListView {

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var loadingFooterAdapter: ToggleItemAdapter
    private lateinit var logo: VKCircleImageView
    private lateinit var title: TextView
    private lateinit var subtitle: TextView
    private lateinit var animator: ViewAnimator
    private lateinit var progressView: View
    private lateinit var errorViewHelper: ErrorViewHelper
    /**
     * Assigned in init because it is built from the presenter's listModel, which exists only after
     * the presenter is created.
     */
    private val adapter: TrackListAdapter2
    private lateinit var tabletHelper: MusicListInsets
    /**
     * Added in onResume and removed in onPause, so indicators update only while the fragment is
     * resumed. It reads recyclerView, which onCreateView sets up before any resume.
     */
    private val playlistListener: PlayerModelObserver

    override fun showError(e: VKApiExecutionException) {
        animator.displayedChild = animator.indexOfChild(errorViewHelper.view)
        errorViewHelper.showError(e)
    }

    override fun showPage(page: PodcastListPage) {
        // Ends the swipe spinner started by reload, which does not switch to the progress view.
        refreshLayout.isRefreshing = false
        animator.displayedChild = animator.indexOfChild(refreshLayout)
        adapter.replaceAll(page.tracks)
        title.text = page.title
        logo.load(page.description)
    }

    override fun appendTracks(list: List<MusicTrack>) {
        // Hides the footer that the scroll listener showed before calling loadMore.
        loadingFooterAdapter.isVisible = false
        adapter.addAll(list)
    }

    override fun showProgress() {
        animator.displayedChild = animator.indexOfChild(progressView)
    }

    override fun hideLoadingFooter() {
        loadingFooterAdapter.isVisible = false
    }

    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        tabletHelper.updateInsets()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        arguments?.apply {
            // Bundle.getInt returns 0 for a missing key, and without any arguments ownerId keeps
            // its default of 0.
            presenter?.ownerId = getInt("Podcast.OwnerId")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.music_fragment_podcasts_list_screen, group, false).apply {

            logo = findViewById(R.id.user_logo)
            title = findViewById(R.id.title)
            subtitle = findViewById(R.id.subtitle)
            subtitle.setText(R.string.music_title_podcasts)

            findViewById<View>(R.id.back_btn).setOnClickListener {
                finish()
            }

            findViewById<View>(R.id.toolbar_header).setOnClickListener { v ->
                presenter?.apply {
                    // Opens the profile of the list's owner, not of a single episode.
                    val profile = ProfileActivities.ProfileBuilder(ownerId)
                    profile.start(v.context)
                }
            }

            animator = findViewById(R.id.content_animator)
            progressView = findViewById(R.id.progress)
            errorViewHelper = ErrorViewHelper(findViewById(R.id.error)).apply {
                setOnRetryClickListener {
                    presenter?.refresh()
                }
            }

            refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refresh_layout).apply {
                setColorSchemeResources(R.color.header_blue)
                setOnRefreshListener {
                    presenter?.reload()
                }
            }

            // Starts hidden and is merged after the track adapter, so when shown it sits below the
            // last track.
            loadingFooterAdapter = ToggleItemAdapter(inflater, R.layout.music_footer_loading, 1).apply {
                isVisible = false
            }
            recyclerView = findViewById<RecyclerView>(R.id.list).apply {
                this.adapter = AdapterMerger().apply {
                    addAdapter(this@PodcastListFragment.adapter)
                    addAdapter(loadingFooterAdapter)
                }
                val manager = LinearLayoutManager(context)
                val onscroll = EndlessScrollListener(manager, 15)
                onscroll.setLoadMoreListener {
                    presenter?.apply {
                        // hasMore stays false until a page or loadMore reply holds exactly 10
                        // tracks, so scrolling through a shorter list asks for nothing.
                        if (hasMore) {
                            loadingFooterAdapter.isVisible = true
                            presenter?.loadMore()
                        }
                    }
                }
                layoutManager = manager
                addOnScrollListener(onscroll)

                setPaddingWithMask(top = Screen.dp(8))
                // Kept so onConfigurationChanged can recompute the list insets when the
                // configuration changes.
                tabletHelper = MusicListInsets(this@apply)
            }
        }
        return view
    }

    override fun onPause() {
        super.onPause()
        presenter?.listModel?.removeListener(playlistListener)
    }

    override fun onResume() {
        super.onResume()
        presenter?.listModel?.addListener(playlistListener)
    }

    init {
        presenter = PodcastListPresenterImpl(this)
        // presenter is assigned on the line above, so the non-null assertion holds here.
        val model = presenter!!.listModel
        adapter = TrackListAdapter2.Builder(model)
                .setLayoutRes(R.layout.music_audio_item_playlist)
                .setMenuClickHandler { _, track -> presenter?.showTrackMenu(track, this) }
                .setItemClickHandler { view, track ->
                    presenter?.apply {
                        // Tapping a row opens the track action menu with the presenter's two
                        // models and refer. The row's menu button instead calls showTrackMenu,
                        // which opens the single podcast screen.
                        val menu = TrackMenuDialog.TrackActionMenu(
                                track,
                                null,
                                playlistModel,
                                listModel,
                                presenter?.refer
                        )
                        // The row's context must resolve to an activity, or the assertion throws.
                        menu.showIn(view.context.getActivity()!!)
                    }
                }
                .build()
        playlistListener = object : PlayerModelObserver {

            // Refreshes the playing indicator of every visible track row.
            private fun updateTrackIndicators() {

                (0 until recyclerView.childCount).forEach {
                    // findContainingViewHolder can return null for a child. Such children, and
                    // holders that are not PlayingIndicatorHolder, are skipped.
                    recyclerView.findContainingViewHolder(recyclerView.getChildAt(it))?.apply {
                        (this as? PlayingIndicatorHolder)?.updateIndicator()
                    }
                }
            }

            override fun onStopped(playerModel: PlayerModel) {
                updateTrackIndicators()
            }

            override fun onPlaying(playerModel: PlayerModel) {
                updateTrackIndicators()
            }

            override fun onPaused(playerModel: PlayerModel) {
                updateTrackIndicators()
            }
        }
    }

    class PodcastListFragmentBuilder(ownerId: Int) : NavigationBuilder(PodcastListFragment::class.java) {
        init {
            // Uses the same key that onCreate reads back into presenter.ownerId.
            args.putInt("Podcast.OwnerId", ownerId)
        }
    }
}
