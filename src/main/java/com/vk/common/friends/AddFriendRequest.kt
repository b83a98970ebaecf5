package com.vk.common.friends

import com.vk.api.execute.FriendsAddRequest

/**
 * A friend request to a user, with its message (none for null): friends.add, answered 1 (sent),
 * 2 (accepted, now friends) or 4 (sent before).
 */
object AddFriendRequest {
    fun create(userId: Int, message: String?): FriendsAddRequest = FriendsAddRequest(userId, message)
}
