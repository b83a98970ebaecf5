package com.vk.newsfeed

import com.vk.newsfeed.contracts.NewsContract
import com.vk.newsfeed.contracts.NewsfeedContract
import android.support.v7.widget.RecyclerView
import com.renrero.next.ui.adapters.CompositeAdapter
import com.vk.newsfeed.presenters.NewsPresenter

/**
 * The news feed, the app's first screen when signed in (the navigation config's feed screen):
 * the user's news (newsfeed.get) page by page through NewsPresenter.
 */
class NewsfeedFragment : EntriesListFragment(), NewsContract.View {

    private var presenter: NewsPresenter? = null

    override fun createPresenter(): NewsfeedContract.NewsfeedView = NewsPresenter(this).also { presenter = it }

    /** The list shows the stories row (StoriesAdapter) above the news. */
    override fun showError(): RecyclerView.Adapter<*> = CompositeAdapter(presenter!!.storiesAdapter, super.showError())
}
