/*
 * Loads the friends list from local storage, from the friends.get API, or from cache while
 * scheduling a network refresh of stale entries. A stored total friends count marks that the cache
 * has been filled. Network fetches save the users and write this count, and cache reads return
 * null until it exists. Equality and hashing cover the limit and the source.
 */
package com.vk.im.engine.commands.contacts

import com.vk.core.network.ServerTimeDiff
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.api.ApiResponseParser
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.users.SourceCacheCommand
import com.vk.im.engine.internal.api_commands.ApiCommands
import com.vk.im.engine.internal.parsers.UserJsonParser
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.friends.FriendsList
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntArraySet
import org.json.JSONObject

class LoadContactsModelCmd(
    private val limit: Int,
    private val source: Source
) : Command<FriendsList?>() {

    override fun execute(env: ImEngine2): FriendsList? {
        return when (source) {
            Source.CACHE -> loadFromCache(env)
            Source.ACTUAL -> {
                // No stored count means the cache was never filled, so the list is fetched from
                // the network directly.
                if (env.storage.keyValue.getInt(KEY_ALL_FRIENDS_COUNT) == null) {
                    fetchFriends(env)
                } else {
                    // refresh cached friends whose sync time is not after serverTime - timeDiff
                    val serverTime = ServerTimeDiff.serverTime - env.cacheLifetime
                    val usersToUpdate = IntArraySet()
                    loadFromCache(env)!!
                        .filter { it.syncTime <= serverTime }
                        .forEach { usersToUpdate.add(it.id) }
                    // The stale ids go to a separate network command, and the list returned
                    // afterwards is still read from the cache.
                    env.submit(this, SourceCacheCommand(usersToUpdate, Source.NETWORK))

                    val friends = loadFromCache(env)!!
                    friends
                }
            }
            Source.NETWORK -> fetchFriends(env)
        }
    }

    private fun fetchFriends(env: ImEngine2): FriendsList? {
        val request = ApiExtendedRequest.Builder()
                .method("friends.get")
                .param("order", "hints")
                .allowRetry(true)
                .param("fields", ApiCommands.getFields())
                .version("5.84")
                .build<ApiExtendedRequest>()

        val response = env.apiContext.execute(request, FriendsGetResponseParser)

        val users = env.storage.users
        users.saveUsers(response)
        // Stores the server's total count rather than the number of items returned, and later
        // cache reads report it as the list's full count.
        env.storage.keyValue.putInt(KEY_ALL_FRIENDS_COUNT, response.fullCount)

        return response
    }

    private fun loadFromCache(env: ImEngine2): FriendsList? {
        val allFriendsCount = env.storage.keyValue.getInt(KEY_ALL_FRIENDS_COUNT) ?: return null
        // The limit caps how many cached friends are read, while the list's count is the stored
        // total rather than the size of this page.
        val users = env.storage.users.getFriends(limit, 3)
        return FriendsList(users, 0, allFriendsCount)
    }

    private object FriendsGetResponseParser : ApiResponseParser<FriendsList> {

        override fun parseResponse(response: String): FriendsList {
            // Reads the count and the items array from the response object, and a missing key
            // makes these JSON calls throw.
            val data = JSONObject(response).getJSONObject("response")
            val count = data.getInt("count")
            val items = data.getJSONArray("items")
            val users = ArrayList<User>(items.length())
            for (i in 0 until items.length()) {
                users.add(UserJsonParser.parse(items.getJSONObject(i)))
            }
            return FriendsList(users, 0, count)
        }

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LoadContactsModelCmd

        if (limit != other.limit) return false
        if (source != other.source) return false

        return true
    }

    override fun hashCode(): Int {
        var result = limit
        result = 31 * result + source.hashCode()
        return result
    }

    override fun toString(): String {
        return "LoadContactsModelCmd(limit=$limit, source=$source)"
    }

    companion object {
        private const val KEY_ALL_FRIENDS_COUNT = "all_friends_count"
    }

}
