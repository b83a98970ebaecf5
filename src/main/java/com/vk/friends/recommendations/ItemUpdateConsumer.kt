/*
 * After a friend-request call succeeds, records the new state on the profile unless the server
 * returned 0, then refreshes that profile's row by replacing the item with itself. For example,
 * state true with value 1 marks the profile, while value 0 leaves it unchanged.
 */
package com.vk.friends.recommendations

import com.renrero.next.RequestUserProfile
import io.reactivex.functions.Consumer

internal class ItemUpdateConsumer(private val fragment: FriendsImportFragment, private val profile: RequestUserProfile, private val state: Boolean) : Consumer<Int?> {

    override fun accept(value: Int?) {
        if (value == null || value != 0) {
            profile.result = state
        }
        val item = FriendsImportFragment.getAdapter(fragment).getItems().firstOrNull { it.profile == profile }
        if (item != null) {
            FriendsImportFragment.getAdapter(fragment).replace(item, item)
        }
    }
}
