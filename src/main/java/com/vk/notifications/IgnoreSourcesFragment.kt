package com.vk.notifications

import com.vk.api.notifications.GetNotificationsIgnoredSources
import com.vk.navigation.NavigationBuilder
import com.renrero.next.api.FragmentApiCallback
import com.renrero.next.fragments.UserProfileListFragment

/** The people and communities whose notifications the user has turned off, opened from the notification settings. */
class IgnoreSourcesFragment : UserProfileListFragment() {

    override fun loadPage(offset: Int, count: Int) {
        currentRequest = GetNotificationsIgnoredSources(offset, count).setCallback(FragmentApiCallback(this)).exec()
    }

    class IgnoreSourcesDescriptor : NavigationBuilder(IgnoreSourcesFragment::class.java) {
        fun withTitle(title: String?) = apply { args.putString("title", title) }
    }
}
