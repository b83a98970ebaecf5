package com.vk.search.holder

import android.view.ViewGroup
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.functions.Consumer
import com.renrero.next.ui.holder.UserHolder

/**
 * A user a search found, with photo and name; a tap picks them.
 */
class UserSearchHolder(parent: ViewGroup, onClick: (UserProfile) -> Unit) : UserHolder<UserProfile>(parent, R.layout.user_item, true, false, false) {
    init {
        setItemClickListener(Consumer { onClick(it) })
    }
}
