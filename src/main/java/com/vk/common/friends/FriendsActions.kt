package com.vk.common.friends

import com.vk.api.execute.FriendsAddRequest

/**
 * Friend requests sent from a screen, and the friend status (UserProfile.friendStatus: 0 none,
 * 1 request sent, 2 request received, 3 friends) that friends.add's answer leaves.
 */
object FriendsActions {

    @JvmStatic
    fun createAddRequest(userId: Int, text: String?): FriendsAddRequest = FriendsAddRequest(userId, text)

    /** friends.add answers 1 for a request sent, 2 for a request accepted, 4 for one sent again. */
    @JvmStatic
    fun statusFromResult(result: Int): Int = when (result) {
        1, 4 -> 1
        2 -> 3
        else -> 0
    }
}
