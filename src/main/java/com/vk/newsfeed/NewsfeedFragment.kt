package com.vk.newsfeed

import com.vk.newsfeed.contracts.NewsContract
import com.vk.newsfeed.contracts.NewsfeedContract
import com.vk.newsfeed.presenters.NewsPresenter

/**
 * The news feed, the app's first screen when signed in (the navigation config's feed screen):
 * the user's news (newsfeed.get) page by page through NewsPresenter.
 */
class NewsfeedFragment : EntriesListFragment(), NewsContract.View {

    override fun createPresenter(): NewsfeedContract.NewsfeedView = NewsPresenter(this)
}
