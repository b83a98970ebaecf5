/*
 * Shows a catalog block's images as a list inside a ViewAnimator that switches between progress,
 * list and error panels. While attached to a window it listens to the model, and
 * updateContentState picks the panel and starts the first load when nothing is loaded. Model
 * callbacks fill ImageAdapter, and a footer merged after it stays visible while the model has more
 * pages. Scrolling near the end, pulling to refresh and tapping retry all go back to the model.
 */
package com.vk.music.artists.list

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewAnimator
import com.vk.common.links.LinkHandler
import com.vk.core.fragments.BaseFragment2
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.lists.AdapterMerger
import com.vk.music.MusicListInsets
import com.vk.music.dto.CustomImage
import com.vk.music.ui.images.ImageAdapter
import com.vk.music.view.EndlessScrollListener
import com.vk.music.view.adapter.ToggleItemAdapter
import com.renrero.next.R
import com.renrero.next.ui.ErrorViewHelper

@SuppressLint("ViewConstructor")
class ArtistListView(
    private val fragment: BaseFragment2,
    private val model: ArtistModel,
    title: String
) : FrameLayout(fragment.context) {
    private val contentAnimator: ViewAnimator
    private val refreshLayout: SwipeRefreshLayout
    private val errorView: ErrorViewHelper
    private val progressView: View
    private val footer: ToggleItemAdapter
    private val adapter: ImageAdapter
    private val listener = UserActionListener()
    private val paginator: MusicListInsets
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registering before updateContentState makes sure the load it may start reports back to
        // this listener.
        model.addListener(dataListener)
        updateContentState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        paginator.updateInsets()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detaching, model results no longer reach this view.
        model.removeListener(dataListener)
    }

    private val dataListener: ArtistModel.Listener = object : ArtistModel.Listener {
        override fun onLoaded(catalog: ArtistModel) {
            footer.isVisible = catalog.hasMore
            // Replaces the whole adapter content with the model's list, so images cleared by a
            // refresh do not stay on screen.
            adapter.replaceAll(catalog.items)
            updateContentState()
        }

        override fun onLoadedPage(catalog: ArtistModel, images: List<CustomImage>) {
            footer.isVisible = catalog.hasMore
            // Only this page's images are appended, since the earlier pages are already in the
            // adapter.
            adapter.addAll(images.toList())
        }

        override fun onError(catalog: ArtistModel, error: VKApiExecutionException) {
            if (refreshLayout.isRefreshing) {
                refreshLayout.isRefreshing = false
            }

            // A failed next-page load keeps the list on screen. The error panel replaces the
            // content only when nothing has been loaded.
            if (catalog.items.isEmpty()) {
                contentAnimator.displayedChild = contentAnimator.indexOfChild(errorView.view)
                errorView.showError(error)
            }
        }
    }

    /**
     * Example: with items present it shows the list and stops the refresh spinner. With no items
     * and a null nextFrom it shows progress and starts loading. With no items and a non-null
     * nextFrom it shows the error panel.
     */
    private fun updateContentState() {
        when {
            model.items.isNotEmpty() -> {
                contentAnimator.displayedChild = contentAnimator.indexOfChild(refreshLayout)

                if (refreshLayout.isRefreshing) {
                    refreshLayout.isRefreshing = false
                }
            }
            // first load
            model.nextFrom == null -> {
                contentAnimator.displayedChild = contentAnimator.indexOfChild(progressView)
                model.loadFirstPage()
            }
            // error
            else -> contentAnimator.displayedChild = contentAnimator.indexOfChild(errorView.view)
        }
    }

    private fun setDisplayedChildOf(view: View) {
        val index = contentAnimator.indexOfChild(view)
        contentAnimator.displayedChild = index
    }


    /**
     * The model ignores loadFirstPage while a request is in flight, but the progress panel is
     * shown either way.
     */
    private fun reloadData() {
        model.loadFirstPage()
        setDisplayedChildOf(progressView)
    }

    private inner class UserActionListener :
        SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        EndlessScrollListener.LoadMoreListener {
        override fun onLoadMore() {
            // Without this check, scrolling to the end after the last page would call loadNext
            // with a null cursor, which the model would treat as a first-page request.
            if (model.hasMore) {
                model.loadNext()
            }
        }

        override fun onClick(v: View?) {
            when {
                v?.id == R.id.back_btn -> fragment.finish()
            }
        }

        override fun onRefresh() {
            model.refresh()
        }
    }

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.music_playlist, this)

        footer = ToggleItemAdapter(inflater, R.layout.music_footer_loading, 1)
        adapter = ImageAdapter { view: View, catalogImage: CustomImage -> LinkHandler.open(context, catalogImage.url) }

        // setup list
        val merger = AdapterMerger.of(*arrayOf(adapter, footer))

        val recyclerView = findViewById<RecyclerView>(R.id.list)
        val layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = layoutManager
        // The footer is merged after the image adapter, so the loading row appears below the last
        // image.
        recyclerView.adapter = merger

        val scrollListener = EndlessScrollListener(layoutManager, 12)
        scrollListener.setLoadMoreListener(listener)
        recyclerView.addOnScrollListener(scrollListener)

        this.contentAnimator = findViewById<View>(R.id.content_animator) as ViewAnimator
        this.refreshLayout = findViewById<View>(R.id.refresh_layout)
            .also {
                it as SwipeRefreshLayout
                it.setColorSchemeResources(R.color.header_blue)
                it.setOnRefreshListener(listener)
            } as SwipeRefreshLayout

        this.errorView = ErrorViewHelper(findViewById(R.id.error)).apply {
            setOnRetryClickListener(View.OnClickListener { this@ArtistListView.reloadData() })
        }

        progressView = findViewById(R.id.progress)
        findViewById<View>(R.id.toolbar_title).also { textView ->
            textView as TextView
            textView.text = title
        }
        findViewById<View>(R.id.more_btn).visibility = View.GONE
        findViewById<View>(R.id.back_btn).setOnClickListener(listener)

        // Kept as a field so that onConfigurationChanged can recompute the list insets.
        paginator = MusicListInsets(recyclerView)
    }
}
