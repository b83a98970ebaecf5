/*
 * Shows the Discover feed as a paginated grid, keeps its loaded items in a DiscoverItemsContainer
 * and mirrors that container into CacheStorage under "discover_cache" after every change. Pages
 * come from DiscoverData through PaginationHelper: loadPage and loadNext build the observables,
 * and onLoaded appends each result to both the container and the DiscoverAdapter. Tapping an item
 * opens a full view for request code 1024, and onActivityResult reads the cached container back so
 * the grid reflects where that view left off. Event-bus callbacks remove or update posts, and the
 * media player, view-time tracker and hint bubble follow the fragment lifecycle.
 */
package com.vk.discover

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import com.vk.api.counters.ResetCounterRequest
import com.vk.articles.cache.WebCacheRecyclerViewHelper
import com.vk.attachpicker.events.AttachListener
import com.vk.common.VisibilityTracker
import com.vk.common.cache.CacheStorage
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.Dismissable
import com.vk.core.util.Screen
import com.vk.core.util.ContextUtils
import com.vk.core.view.ModernSearchView
import com.vk.discover.holders.MediaHolder
import com.vk.discover.holders.DiscoverItemHolder
import com.vk.dto.discover.DiscoverIntent
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.extensions.dpToPx
import com.vk.extensions.findView
import com.vk.extensions.isClickLocked
import com.vk.friends.recommendations.FriendsRecommendationsFragment
import com.vk.hints.HintsManager
import com.vk.imageloader.ImageLoader
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.PageLoader
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.NavigationBuilder
import com.vk.navigation.NavigationDelegateActivity
import com.vk.navigation.ScrollToTop
import com.vk.newsfeed.controllers.NewsfeedCache
import com.vk.search.fragment.DiscoverSearchFragment
import com.vk.stats.AppUseTime
import com.vk.stats.StatsHelper
import com.renrero.next.Counters
import com.renrero.next.CountersNotifier
import com.renrero.next.ViewUtils
import com.renrero.next.auth.AuthManager
import com.renrero.next.data.Analytics
import com.renrero.next.data.VKList
import com.renrero.next.media.MediaPlayback
import com.renrero.next.utils.L

class DiscoverFragment2 : BaseFragment(), View.OnLayoutChangeListener, VisibilityTracker.TimeSpentListener, MediaHolder.MediaActionListener, PaginationHelper.PageListener<VKList<DiscoverItem>>, ScrollToTop {

    private var paginator: PaginationHelper? = null
    private var itemDecoration: DiscoverItemDecoration? = null
    private var searchView: ModernSearchView? = null
    private var paginatedView: RecyclerPaginatedView? = null
    private var viewTracker: ViewTimeTracker? = null
    private var counter: TextView? = null
    private var mediaPlayer: MediaPlayback? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private var articleHelper: WebCacheRecyclerViewHelper? = null
    private var dialog: Dismissable? = null
    private var items: DiscoverItemsContainer = DiscoverItemsContainer()
    /**
     * Built on first access, which happens in onCreate through helper.setListener(adapter). The UI
     * version is therefore read once per fragment instance. Versions other than 1 and 2 fall back
     * to V0.
     */
    private val adapter: DiscoverAdapter by lazy {
        // The post holder layout depends on the Discover UI version of the current user
        val config = when (AuthManager.getCurrent().discoverUiVersion) {
            1 -> DiscoverUiConfig(DiscoverUiConfig.Version.V1, true, true, true, true, com.renrero.next.R.layout.discover_post_holder_v1)
            2 -> DiscoverUiConfig(DiscoverUiConfig.Version.V2, false, true, true, true, com.renrero.next.R.layout.discover_post_holder_v2)
            else -> DiscoverUiConfig(DiscoverUiConfig.Version.V0, false, false, false, false, com.renrero.next.R.layout.discover_post_holder_v0)
        }
        DiscoverAdapter(this, config, this)
    }

    /**
     * Each grid cell takes as many columns as its item's layoutParams.span, so the item must
     * already be in the adapter at that position.
     */
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return adapter.getItemAt(position).layoutParams.span
        }
    }

    private val listener = NewsEntryListener()

    /**
     * Registered in onCreate for events 100 and 102 only. The extra payload is cast to NewsEntry
     * without a check, so a non-NewsEntry payload for those events would throw.
     */
    private inner class NewsEntryListener : AttachListener<Any?> {

        override fun onChanged(event: Int, senderHash: Int, extra: Any?) {
            val entry = extra as NewsEntry
            when (event) {
                100 -> removeEntry(entry)
                102 -> updateEntry(entry)
            }
        }
    }

    /**
     * Looks up the selected item by equality in the container list. If it is no longer present,
     * indexOf returns -1 and the list does not move.
     */
    fun scrollToSelected() {
        val index = items.list.indexOf(items.current)
        if (index >= 0) {
            paginatedView?.recyclerView?.scrollToPosition(index)
        }
    }

    /**
     * The old decoration is removed first so that repeated calls, such as on configuration change,
     * do not stack decorations. On tablets the side padding is (screenWidthDp - 700 - 224) / 2, at
     * least 16, passed through ViewHelper.dp. For example, 1200dp gives 138, while 800dp gives -62
     * and so 16.
     */
    private fun updateItemDecoration(recyclerView: RecyclerView?) {
        recyclerView?.let {
            itemDecoration?.let(it::removeItemDecoration)
            val largeScreen = Screen.isTablet(it.context)
            val extraPadding = if (largeScreen) me.brasavel.appkit.c.ViewHelper.dp(
                Math.max(
                    16,
                    (resources.configuration.screenWidthDp - 700 - 4 * 56) / 2
                )
            ) else 0
            itemDecoration = DiscoverItemDecoration(this.adapter, this.resources, extraPadding)
            it.addItemDecoration(itemDecoration!!)
        }
    }

    /**
     * A reload first drops the cached container. doOnNext runs before the subscriber in onLoaded,
     * so the adapter and container are emptied just before the first page is appended, and that
     * page replaces the old list.
     */
    override fun loadPage(helper: PaginationHelper?, isReload: Boolean): io.reactivex.Observable<VKList<DiscoverItem>> {
        if (isReload) {
            CacheStorage.remove("discover_cache")
        }
        return DiscoverData.loadFirstPage(isReload, if (isReload) DiscoverIntent.RELOAD else DiscoverIntent.INITIAL).doOnNext {
            adapter.clear()
            items.clear()
        }
    }

    /**
     * Later pages go through DiscoverData.search with the paginator's query. Unlike loadPage,
     * nothing is cleared, so onLoaded appends these results.
     */
    override fun loadNext(query: String?, helper: PaginationHelper?): io.reactivex.Observable<VKList<DiscoverItem>> {
        return DiscoverData.search(query, null)
    }

    override fun onFlush() {
        Analytics.instance().discoverStats.flush()
    }

    /**
     * The selection is stored in the container before launching, so the opened view receives the
     * current item. The result arrives in onActivityResult under the same code 1024.
     */
    override fun onItemClick(item: DiscoverItem, context: Context) {
        if (isClickLocked()) {
            return
        }
        items.select(item)
        DiscoverFragment.DiscoverOpenTracker(items, StatsHelper.getRef()).launchFragmentForResult(this, 1024)
    }

    /**
     * The loop does not stop at a match, so with duplicates the last matching index wins. The
     * container, adapter and cached copy are all updated, and onClose rewrites the cache.
     */
    fun removeEntry(entry: NewsEntry) {
        var index = -1
        var curIndex = 0
        items.list.forEach {
            if (entry == it.entry) {
                index = curIndex
            }
            curIndex++
        }
        if (index >= 0) {
            items.remove(items.list[index].entry)
            adapter.removeAt(index)
            onClose()
        }
    }

    internal object LoadErrorLogger : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(e: Throwable) {
            L.d(e)
        }
    }

    /**
     * Each page sets the paginator's nextFrom before appending, and the container stores that
     * cursor so a restored cache can resume from it. The whole container is written to the cache
     * on every page. The subscription is handed to addOnDestroy, and errors are only logged.
     */
    override fun onLoaded(observable: io.reactivex.Observable<VKList<DiscoverItem>>, fromCache: Boolean, helper: PaginationHelper) {
        observable.subscribe(io.reactivex.functions.Consumer<VKList<DiscoverItem>> {
            helper.nextFrom = it.nextFrom
            this.items.append(it, helper.nextFrom)
            CacheStorage.put("discover_cache", listOf(this.items))
            this.adapter.append(it)
            mediaPlayer?.onDataChanged()
        }, LoadErrorLogger).let { addOnDestroy(it) }
    }

    /**
     * Only Post and PromoPost entries are reported. For a PromoPost the owner and post ids come
     * from its wrapped post. Other item types are ignored.
     */
    override fun onTimeSpent(item: Any, timeSpentMs: Long) {
        if (item !is DiscoverItem) {
            return
        }
        val track = item.trackCode
        val newsEntry = item.entry
        when (newsEntry) {
            is Post -> with(Analytics.instance().discoverStats) {
                trackView(StatsHelper.getRef(), track, newsEntry.ownerId, newsEntry.postId, timeSpentMs.toInt())
            }
            is PromoPost -> with(Analytics.instance().discoverStats) {
                trackView(StatsHelper.getRef(), track, newsEntry.post.ownerId, newsEntry.post.postId, timeSpentMs.toInt())
            }
        }
    }

    /**
     * Only Post entries equal to the incoming one are touched. isFaved and isLiked are copied from
     * the event's copy onto the stored Post. The cache is rewritten on every match, even when
     * neither flag changed.
     */
    fun updateEntry(entry: NewsEntry) {
        var curIndex = 0
        items.list.forEach {
            if (it.entry is Post && it.entry == entry && entry is Post) {
                val faveChanged = (it.entry as Post).isFaved != entry.isFaved
                if (faveChanged) {
                    (it.entry as Post).isFaved = entry.isFaved
                }
                val likeChanged = (it.entry as Post).isLiked != entry.isLiked
                if (likeChanged) {
                    (it.entry as Post).isLiked = entry.isLiked
                }
                onClose()
                // curIndex is the position in the container list, and this code takes it to be the
                // same as the adapter position.
                val holder = adapter.findHolder(curIndex)
                // With no bound holder the item is rebound on its next bind. A bound
                // DiscoverItemHolder is refreshed in place when isFaved or isLiked changed.
                if (holder == null) {
                    adapter.notifyItemChanged(curIndex)
                } else if (holder is DiscoverItemHolder && (faveChanged || likeChanged)) {
                    holder.refreshLikeState()
                }
            }
            curIndex++
        }
    }

    /**
     * items.time is compared in milliseconds against the user's TTL. For example, with a TTL of
     * 600000 a container stamped 700000 ms ago is expired.
     */
    fun isCacheExpired(): Boolean {
        return System.currentTimeMillis() - items.time > AuthManager.getCurrent().discoverCacheTtl
    }

    /**
     * Persists the current container as a one-element list, the same shape onActivityResult reads
     * back with firstOrNull.
     */
    override fun onClose() {
        CacheStorage.put("discover_cache", listOf(items))
    }

    object ActivityErrorLogger : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(e: Throwable) {
            L.d(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The full view writes its state to the same cache key. Here the container is swapped
        // wholesale, the paginator resumes from its nextFrom, and the grid scrolls to its selected
        // item. An empty cache leaves the grid as it was.
        if (requestCode == 1024) {
            // Restore the state that the full feed left in the cache
            CacheStorage.get<DiscoverItemsContainer>("discover_cache").subscribe(io.reactivex.functions.Consumer<List<DiscoverItemsContainer>> {
                val container = it.firstOrNull()
                if (container != null) {
                    DiscoverTracker.logOpen(container.current, "discover_full")
                    items = container
                    paginator?.nextFrom = container.nextFrom
                    adapter.setItems(items.list)
                    adapter.notifyDataSetChanged()
                    scrollToSelected()
                }
            }, ActivityErrorLogger)
        }
    }

    /**
     * The column padding depends on screen width, so it is rebuilt. The hint bubble is dismissed
     * because its anchor rectangle was measured for the old layout.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateItemDecoration(paginatedView?.recyclerView)
        dialog?.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The player created here feeds AutoPlayScrollListener, which is attached to the
        // RecyclerView in onCreateView. Both references are nulled in onDestroy.
        MediaPlayback.setGlobalPause(false)
        mediaPlayer = MediaPlayback.create(activity)
        scrollListener = me.brasavel.appkit.b.AutoPlayScrollListener(mediaPlayer)
        val helper = WebCacheRecyclerViewHelper(6)
        articleHelper = helper
        helper.setListener(adapter)
        // Both registrations are undone by the single unregister(listener) call in onDestroy.
        NewsfeedCache.getEventBus().register(100, listener)
        NewsfeedCache.getEventBus().register(102, listener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(com.renrero.next.R.layout.discover_fragment, container, false)
        view.findView<View>(com.renrero.next.R.id.iv_friends_search) {
            NavigationBuilder(FriendsRecommendationsFragment::class.java).start(activity)
        }
        val recycle = view.findView<RecyclerPaginatedView>(com.renrero.next.R.id.recycle)
        paginatedView = recycle
        // The grid uses DiscoverLayoutParams.columnCount() columns and spanSizeLookup, so item
        // spans must fit that count.
        recycle.setLayoutType(AbstractPaginatedView.LayoutType.GRID).setSpanCount(DiscoverLayoutParams.columnCount()).setSpanSizeLookup(spanSizeLookup).build()
        recycle.setAdapter(adapter)
        // Pages hold 20 items and loading starts 4 items before the end. The prefetch listener
        // warms the image cache for upcoming positions with the image URL sized for the current
        // display.
        paginator = PaginationHelper.createWithStartFrom(this)
                .setPageSize(20)
                .setPreloadCount(4)
                .setPrefetchListener(object : PageLoader {
                    override fun loadPage(position: Int) {
                        val item: DiscoverItem? = adapter.getItemAt(position)
                        if (item != null) {
                            DiscoverLayoutParams.imageSize(resources.displayMetrics, item)?.url?.let { url ->
                                ImageLoader.prefetch(url)
                            }
                        }
                    }
                })
                .buildAndBind(recycle)
        updateItemDecoration(recycle.recyclerView)
        recycle.recyclerView.addOnScrollListener(scrollListener!!)
        // Top padding is forced to 0 and 8dp is added at the bottom. clipToPadding set to false
        // lets items scroll through that bottom gap instead of being cut off.
        recycle.recyclerView.setPadding(
                recycle.recyclerView.paddingLeft,
                0,
                recycle.recyclerView.paddingRight,
                resources.dpToPx(8f)
        )
        recycle.recyclerView.clipToPadding = false
        // Visibility times are rechecked on every scroll and on every layout change through
        // onLayoutChange, and they are reported back through onTimeSpent.
        viewTracker = ViewTimeTracker(recycle.recyclerView, this)
        recycle.recyclerView.addOnScrollListener(
                object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        viewTracker?.check()
                    }
                }
        )
        recycle.recyclerView.addOnLayoutChangeListener(this)
        // Tapping the search view and its static mode both open DiscoverSearchFragment.
        searchView = view.findView<ModernSearchView>(com.renrero.next.R.id.search_view) {
            DiscoverSearchFragment.Builder().start(activity)
        }
        searchView?.setStaticMode {
            DiscoverSearchFragment.Builder().start(activity)
        }
        counter = view.findViewById(com.renrero.next.R.id.counter)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer = null
        scrollListener = null
        NewsfeedCache.getEventBus().unregister(listener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detached before paginatedView is cleared further down, since the RecyclerView is only
        // reachable through it. scrollListener is still set here because onDestroy nulls it later.
        paginatedView?.recyclerView?.let { articleHelper?.detach(it) }
        searchView = null
        paginator?.release()
        paginator = null
        itemDecoration = null
        paginatedView?.recyclerView?.removeOnScrollListener(scrollListener!!)
        paginatedView = null
        viewTracker = null
        counter = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // When the fragment is shown again after the TTL, the list jumps to the top without
        // animation, both stores are emptied and the paginator reloads from scratch.
        if (!hidden && isCacheExpired()) {
            scrollToTopSmooth(false)
            adapter.clear()
            items.clear()
            paginator?.reload()
        }
    }

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        viewTracker?.check()
    }

    override fun onPause() {
        super.onPause()
        // The fragment's hashCode is the key that pairs this pause with the resume in onResume.
        mediaPlayer?.pause(hashCode())
        viewTracker?.pause()
        AppUseTime.closeSection(AppUseTime.Section.discover)
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only when the fragment is actually visible. The adapter becomes the
        // media provider, and the top offset comes from the navigation delegate when the activity
        // has one, otherwise 0.
        if (!isHidden && !isInvisibleToUser()) {
            mediaPlayer?.let { player ->
                player.setProvider(adapter)
                player.resume(hashCode())
                val firstVisible = if (activity is NavigationDelegateActivity) (activity as NavigationDelegateActivity).delegate!!.topOffset else 0
                player.setTopOffset(firstVisible, hashCode())
                player.update()
            }
        }
        // The unviewed counter is reset on the server only when it is non-zero. ResetConsumer then
        // zeroes the local badge and notifies listeners.
        if (Counters.getUnviewedCount() != 0) {
            ResetCounterRequest().toUiObservable().subscribe(ResetConsumer, ErrorLogger)
        }
        viewTracker?.check()
        AppUseTime.openSection(AppUseTime.Section.discover)
        val count = Counters.getBadgeCount()
        // A zero or negative badge count passes null, which hides the counter view.
        ViewUtils.setTextOrHide(counter, if (count > 0) count.toString() else null, true)
    }

    override fun onStart() {
        super.onStart()
        if (!isHidden) {
            // The bubble needs the button's on-screen rectangle, so it waits for the next
            // pre-draw. The listener removes itself first so that the bubble is shown only once
            // per registration. The bubble is kept in dialog so that onStop and
            // onConfigurationChanged can dismiss it.
            if (HintsManager.shouldShow("discover:add_friends")) {
                view?.findView<ImageView>(com.renrero.next.R.id.iv_friends_search)?.let { button ->
                    val preDrawListener = object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            button.viewTreeObserver.removeOnPreDrawListener(this)
                            val viewRect = Rect()
                            button.getGlobalVisibleRect(viewRect)
                            dialog = HintsManager.InfoBubbleBuilder("discover:add_friends", viewRect)
                                    .setOnClickListener(View.OnClickListener {
                                        NavigationBuilder(FriendsRecommendationsFragment::class.java)
                                                .start(activity)
                                    })
                                    .show(ContextUtils.toActivity(button.context)!!)
                            return true
                        }
                    }
                    button.viewTreeObserver?.addOnPreDrawListener(preDrawListener)
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        dialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns early when the view was not set up with a RecyclerView, leaving the article
        // helper unattached.
        articleHelper?.attach(paginatedView?.recyclerView ?: return)
    }

    override fun scrollToTop() {
        scrollToTopSmooth(true)
    }

    /**
     * track_code and post_id are added only when an item is given, so a launch-time open logs only
     * action, type and ref.
     */
    companion object DiscoverTracker {
        fun logOpen(current: DiscoverItem?, ref: String) {
            Analytics.track("discover_action")
                    .addParam("action", "open")
                    .addParam("type", "discover")
                    .addParam("ref", ref)
                    .apply {
                        current?.let {
                            addParam("track_code", it.trackCode)
                            it.entry?.let { entry ->
                                addParam("post_id", entry.id)
                            }
                        }
                    }
                    .commit()
        }
    }

    /**
     * Runs on the result of ResetCounterRequest and ignores the response value.
     */
    internal object ResetConsumer : io.reactivex.functions.Consumer<Any> {
        override fun accept(t: Any) {
            Counters.setBadgeCount(0)
            CountersNotifier.notifyCountersChanged()
        }
    }

    /**
     * The animate flag only affects the app bar expansion. The list itself always jumps straight
     * to position 0.
     */
    private fun scrollToTopSmooth(animate: Boolean) {
        adapter.scrollToTop()
        view?.findView<AppBarLayout>(com.renrero.next.R.id.app_bar_layout)?.setExpanded(true, animate)
        paginatedView?.recyclerView?.scrollToPosition(0)
    }

    /**
     * Each launch through this builder logs an open with no item and an empty ref.
     */
    class DiscoverBuilder : NavigationBuilder(DiscoverFragment2::class.java) {
        override fun onLaunched() {
            super.onLaunched()
            DiscoverTracker.logOpen(null, "")
        }
    }

    internal object ErrorLogger : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(e: Throwable) {
            L.d(e)
        }
    }
}
