package com.vk.profile.adapter.items.extra

import com.vk.core.util.AppContextHolder
import com.vk.profile.adapter.items.deactivation.TextItem
import com.renrero.next.R
import com.renrero.next.api.ExtendedUserProfile

/** Under a private profile's counters: what the viewer must do to see the rest. */
class ExtraInfoItem(profile: ExtendedUserProfile) :
    TextItem(AppContextHolder.context.getString(R.string.profile_closed_info, profile.firstName))
