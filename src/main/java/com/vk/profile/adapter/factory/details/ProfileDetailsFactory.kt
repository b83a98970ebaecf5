/*
 * Adds the fields in a fixed order: about, birthday, city, mobile, site, work, education. So the
 * sheet's order comes from this code, not from the profile.
 */
package com.vk.profile.adapter.factory.details

import android.content.Context
import com.vk.profile.data.DetailsItem
import com.renrero.next.R
import com.renrero.next.TimeUtils
import com.renrero.next.api.ExtendedUserProfile

/**
 * A user's details, as the page's "more info" sheet lists them: each field the user filled in,
 * under its name.
 */
object ProfileDetailsFactory {

    @JvmStatic
    fun create(context: Context, profile: ExtendedUserProfile): ArrayList<DetailsItem> {
        val items = ArrayList<DetailsItem>()
        // Skips null and empty values, so a blank field adds no row.
        fun add(titleRes: Int, value: String?) {
            if (!value.isNullOrEmpty()) items.add(DetailsItem(context.getString(titleRes), value))
        }
        add(R.string.profile_details_about, profile.about)
        // A birthday of 0 or less counts as unset and is not formatted.
        if (profile.birthday > 0) add(R.string.profile_details_birthday, TimeUtils.formatDate(profile.birthday))
        add(R.string.profile_details_city, profile.city)
        add(R.string.profile_details_mobile, profile.mobilePhone)
        add(R.string.profile_details_site, profile.site)
        // Only the last career entry counts, and its group's name is used over its own title when
        // there is a group.
        profile.career?.lastOrNull()?.let { add(R.string.profile_details_work, it.group?.name ?: it.title) }
        profile.universities?.lastOrNull()?.let { add(R.string.profile_details_education, it.name) }
        return items
    }
}
