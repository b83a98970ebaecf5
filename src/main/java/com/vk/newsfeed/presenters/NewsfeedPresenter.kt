package com.vk.newsfeed.presenters

import android.content.Intent
import android.os.Bundle
import com.vk.core.fragments.BaseFragment2
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.im.ui.views.image_zhukov.AvatarHelper
import com.vk.lists.PaginationHelper
import com.vk.navigation.ActivityLauncher
import com.vk.newsfeed.FeedItemBuilder
import com.vk.newsfeed.adapters.NewsfeedAdapter
import com.vk.newsfeed.contracts.NewsfeedContract
import com.vk.newsfeed.items.AttachmentItem
import com.renrero.next.attachments.ArticleAttachment
import com.renrero.next.fragments.PostViewFragment
import com.renrero.next.ui.entries.AttachmentState

/**
 * The presenter of every list of news entries (the feed, a wall, postponed and suggested posts,
 * search, a profile): it keeps the entries, turns each into the adapter's rows and pages them
 * through the PaginationHelper that the subclass builds. The list fragment calls it through
 * NewsfeedContract: refresh() when paused, showLoading() when resumed, hideLoading() when its view
 * goes, showError() when destroyed, hasMoreItems() on back.
 */
abstract class NewsfeedPresenter(private val view: NewsfeedContract.NewsfeedListView) : NewsfeedContract.Presenter {

    private val newsAdapter = NewsfeedAdapter(AvatarHelper())

    /** The entries shown, in list order. */
    val entries = ArrayList<NewsEntry>()

    var paginationHelper: PaginationHelper? = null
        private set

    private var args: Bundle? = null

    init {
        newsAdapter.setHolderListener(this)
        view.fragment?.let { attachFragment(it) }
    }

    /** Builds the list's PaginationHelper and binds it to the view's paginated list. */
    abstract fun createPreloadCallback(): PaginationHelper

    /** The first page loads as the list is bound, unless the screen's arguments ask for no_autoload. */
    open fun shouldReloadOnBind(): Boolean = args?.getBoolean("no_autoload", false) != true

    open fun isHeaderShown(): Boolean = false

    open fun isExpandable(entry: NewsEntry): Boolean = false

    /** The screen's arguments, as its view is created. */
    open fun onCreate(bundle: Bundle) {
    }

    /** The rows of one entry; a subclass may change them. */
    open fun buildDisplayItems(entry: NewsEntry, viewState: List<AttachmentState>): List<AttachmentState> = viewState

    private fun displayItems(entry: NewsEntry): List<AttachmentState> =
            buildDisplayItems(entry, FeedItemBuilder.buildFeedItems(entry, title, title))

    /** Adds a page of entries at the end of the list. */
    open fun updateEntries(list: List<NewsEntry>) {
        entries.addAll(list)
        val items = ArrayList<AttachmentState>()
        for (entry in list) {
            items.addAll(displayItems(entry))
        }
        newsAdapter.addAll(items)
    }

    /** Puts an entry, a post just published, at the top of the list. */
    fun prependEntry(entry: NewsEntry) {
        entries.add(0, entry)
        newsAdapter.insertAll(0, displayItems(entry))
    }

    /** Builds the rows of an entry that changed again, in its place. */
    open fun updateEntry(entry: NewsEntry) {
        val index = newsAdapter.indexOfMatching { it.rootEntry == entry }
        if (index < 0) {
            return
        }
        newsAdapter.removeMatching { it.rootEntry == entry }
        newsAdapter.insertAll(index, displayItems(entry))
    }

    open fun clear() {
        entries.clear()
        newsAdapter.clear()
    }

    /** Opens the entry's post. */
    open fun onEntryClicked(entry: NewsEntry) {
        val context = view.hostActivity ?: return
        PostViewFragment.PostViewBuilder(entry).setReferrer(title).open(context)
    }

    override fun onEntryAction(entry: NewsEntry) {
        onEntryClicked(entry)
    }

    override fun getAdapter(): NewsfeedAdapter = newsAdapter

    override fun attachFragment(fragment: BaseFragment2) {
        if (fragment is ActivityLauncher) {
            newsAdapter.activityLauncher = fragment
        }
    }

    override fun restoreState(savedInstanceState: Bundle?) {
        args = savedInstanceState
        savedInstanceState?.let { onCreate(it) }
        paginationHelper?.release()
        paginationHelper = createPreloadCallback()
    }

    /** The screen is paused: an open sticker popup closes. */
    override fun refresh() {
        newsAdapter.hideStickerPopup()
    }

    /** The screen is resumed. */
    override fun showLoading() {
    }

    /** The screen's view is gone: pages on their way are dropped. */
    override fun hideLoading() {
        paginationHelper?.release()
        paginationHelper = null
    }

    /** The screen is destroyed. */
    override fun showError() {
    }

    /** Back closes an open sticker popup first. */
    override fun hasMoreItems(): Boolean = newsAdapter.closePopupIfVisible()

    override fun scrollToTop() {
        view.recyclerView?.scrollToPosition(0)
    }

    override fun setScrollPosition(index: Int, pos: Int) {
    }

    override fun onScrolled(delta: Int) {
    }

    override fun onScrollStateChanged(newState: Int) {
    }

    override fun showEmpty() {
    }

    override fun onConfigChanged() {
        newsAdapter.notifyDataSetChanged()
    }

    override fun onNavigationClick(fragment: BaseFragment2) {
        fragment.activity?.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        newsAdapter.onActivityResult(requestCode, resultCode, data)
    }

    /** An article row's address, for the article cache. */
    override fun getUrl(index: Int): String? {
        if (index < 0 || index >= newsAdapter.size()) {
            return null
        }
        return ((newsAdapter.getItem(index) as? AttachmentItem)?.attachment as? ArticleAttachment)?.article?.url
    }

    /** Viewing times are not reported (no statistics service here). */
    override fun onTimeSpent(item: Any, time: Long) {
    }

    override fun onFlush() {
    }
}
