package com.vk.newsfeed

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import com.vk.newsfeed.contracts.NewsContract
import com.vk.newsfeed.contracts.NewsfeedContract
import android.support.v7.widget.RecyclerView
import com.renrero.next.ui.adapters.CompositeAdapter
import com.vk.newsfeed.controllers.NewsfeedCache
import com.vk.newsfeed.items.posting.item.PostingItemAdapter
import com.vk.newsfeed.posting.PostingHeader
import com.vk.newsfeed.presenters.NewsPresenter
import com.renrero.next.NewsfeedList
import com.renrero.next.R
import com.renrero.next.ui.adapters.NewsfeedSpinnerAdapter
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The news feed, the app's first screen when signed in (the navigation config's feed screen):
 * the user's news (newsfeed.get) page by page through NewsPresenter. The toolbar's picker
 * switches it to the friends' or the communities' news, or to one of the user's saved lists.
 */
class NewsfeedFragment : EntriesListFragment(), NewsContract.View {

    private var presenter: NewsPresenter? = null

    override fun createPresenter(): NewsfeedContract.NewsfeedView = NewsPresenter(this).also { presenter = it }

    /** The row to write a post (PostingHeader), under the stories where the presenter shows it. */
    private val postingAdapter = object : PostingItemAdapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int) = R.id.posting_header

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(PostingHeader(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }

    /**
     * The list shows the stories row (StoriesAdapter) above the news, the row to write a post, and the placeholder
     * row when the feed is empty.
     */
    override fun showError(): RecyclerView.Adapter<*> {
        postingAdapter.setShowing(presenter!!.isHeaderShown())
        return CompositeAdapter(presenter!!.storiesAdapter, postingAdapter, super.showError(), presenter!!.placeholderAdapter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = getToolbar() ?: return
        val adapter = NewsfeedSpinnerAdapter(toolbar.context)
        // The ids are the feeds' kinds as the empty feed's placeholder reads them: 0 the news, -2 the friends', -3 the communities'.
        adapter.addItem(NewsfeedList(0, getString(R.string.newsfeed_list_news)), R.drawable.ic_newsfeed_24)
        adapter.addItem(NewsfeedList(-2, getString(R.string.newsfeed_list_friends)), R.drawable.ic_user_24)
        adapter.addItem(NewsfeedList(-3, getString(R.string.groups)), R.drawable.ic_users_24)
        addDisposable(NewsfeedCache.loadLists().observeOn(AndroidSchedulers.mainThread())
                .subscribe({ lists -> lists.forEach { adapter.addItem(it, R.drawable.ic_newsfeed_24) } }, {}))
        val spinner = Spinner(toolbar.context)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, item: View?, position: Int, id: Long) {
                adapter.setSelectedPosition(position)
                adapter.getSelectedNewsfeed()?.let { presenter?.showList(it.id) }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        toolbar.addView(spinner)
    }
}
