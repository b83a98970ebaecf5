package com.vk.profile.utils

import android.text.TextUtils
import com.renrero.next.api.CommunityProfile

/** What a community's page shows, where it depends on more than one field. */
object CommunityUtils {

    /**
     * A closed community the viewer has not joined shows its status (when it has one) in place of
     * its content.
     */
    fun showsStatus(community: CommunityProfile) =
        community.isClosed != 0 && !community.isJoined && !TextUtils.isEmpty(community.activity)
}
