package com.vk.notifications

import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.api.wall.WallGetSubscriptions
import com.renrero.next.api.wall.WallSubscribe
import com.renrero.next.data.VKList
import com.vk.lists.PaginationHelper
import com.vk.notifications.settings.NotificationsSettingsFragment
import com.vk.reactive.EventBus
import io.reactivex.Observable

/**
 * The people and communities whose new posts the user is notified of (wall.getSubscriptions),
 * opened from the notification settings; a row's button stops them (wall.unsubscribe).
 */
class PostSourcesFragment : PostNotificationsFragment() {

    override val headerRes: Int
        get() = R.string.not_new_posts

    override val descriptionRes: Int
        get() = R.string.not_new_posts_desc

    override fun unsubscribe(profileId: Int): Observable<Boolean> = WallSubscribe(profileId, false).toObservable()

    override fun requestPage(offset: Int, helper: PaginationHelper): Observable<VKList<UserProfile>> =
            WallGetSubscriptions(offset, helper.pageSize).toObservable()

    /** The settings list them too, so they load them again. */
    override fun onProfileRemoved() = EventBus.getBus().post(NotificationsSettingsFragment.NotificationsSettingInvalidateNewPosts())

    class PostSourcesDescriptor : PostNotificationsBuilder(PostSourcesFragment::class.java)
}
