/*
 * Wraps a page of users as a collection with its offset and total count; size is taken once, at
 * construction.
 */
package com.vk.im.engine.models.friends

import com.vk.im.engine.models.users.User

data class FriendsList(
    val list: List<User> = emptyList(),
    val offset: Int = 0,
    val fullCount: Int = Int.MAX_VALUE
) : AbstractCollection<User>() {
    override val size = list.size

    override fun iterator(): Iterator<User> = list.iterator()
}
