package com.vk.notifications

import com.vk.navigation.NavigationBuilder
import com.renrero.next.api.FragmentApiCallback
import com.renrero.next.api.wall.WallGetSubscriptions
import com.renrero.next.fragments.UserProfileListFragment

/** The people and communities whose new posts the user is notified of, opened from the notification settings. */
class PostSourcesFragment : UserProfileListFragment() {

    override fun loadPage(offset: Int, count: Int) {
        currentRequest = WallGetSubscriptions(offset, count).setCallback(FragmentApiCallback(this)).exec()
    }

    class PostSourcesDescriptor : NavigationBuilder(PostSourcesFragment::class.java) {
        fun withTitle(title: String?) = apply { args.putString("title", title) }
    }
}
