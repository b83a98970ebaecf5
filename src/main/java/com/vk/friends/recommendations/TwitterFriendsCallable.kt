/*
 * Collects the Twitter friend and follower ids of the stored session and sends them as import data
 * tagged "twitter" with the session's user id. Each id serves as both the label and the
 * identifier. Both requests run synchronously with execute, so call must run off the main thread.
 */
package com.vk.friends.recommendations

import com.google.gson.Gson
import com.twitter.sdk.android.core.TwitterSession
import com.vk.dto.common.ContactEntry
import com.vk.friends.recommendations.FriendsImportFragment.ContactsImportData
import com.renrero.next.utils.TwitterApiClient
import com.renrero.next.utils.TwitterService
import java.util.concurrent.Callable

internal class TwitterFriendsCallable(private val fragment: FriendsImportFragment) : Callable<ContactsImportData> {

    override fun call(): ContactsImportData {
        // The session arrives as the Gson JSON written by withTwitterSession.
        val session = Gson().fromJson(fragment.arguments!!.getString(FriendsImportFragment.getSessionKey()), TwitterSession::class.java)
        val contacts = mutableListOf<ContactEntry>()
        val client = TwitterApiClient(session)
        // Both lists share a cap of 5000 ids: with 1200 friends, the follower request asks for
        // 3800. A missing friends body counts as 0 friends.
        val friendsIds = client.twitterService.friendsList(session.userId, 5000).execute().body() as TwitterService.IdsResponse?
        val followersIds = client.twitterService.followersList(session.userId, 5000 - (friendsIds?.ids?.size ?: 0)).execute().body() as TwitterService.IdsResponse?
        friendsIds?.ids?.forEach {
            val id = it.toString()
            contacts.add(ContactEntry(id, mutableListOf(id)))
        }
        // Followers are appended after friends, so an id found in both lists appears twice.
        followersIds?.ids?.forEach {
            val id = it.toString()
            contacts.add(ContactEntry(id, mutableListOf(id)))
        }
        return ContactsImportData("twitter", session.userId.toString(), contacts)
    }
}
