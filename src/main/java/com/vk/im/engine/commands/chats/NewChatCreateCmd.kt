/*
 * Creates a new chat with the given users through the messages.createChat API method and returns
 * the integer in the reply's "response" field. When the caller passes an empty title, execute
 * builds one from cached user names before sending the request. equals and hashCode compare the
 * title and the user id list.
 */
package com.vk.im.engine.commands.chats

import com.vk.core.extensions.asIterable
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.commands.users.SourceCacheCommand
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.engine.utils.JoinUtils
import com.vk.im.engine.utils.collection.intListFromCollection
import org.json.JSONObject

class NewChatCreateCmd(private val chatName: CharSequence, private val userIds: List<Int>) : Command<Int>() {

    @Throws(Exception::class)
    override fun execute(env: ImEngine2): Int {
        // This reads from the cache only and makes no network request. Users missing from the
        // cache add no name to the default title.
        val usersResult = env.runCommand(this, SourceCacheCommand(userIds.intListFromCollection(), Source.CACHE))

        // Example of the default title: users 1 (the current user), 2, 3, 4 and 5 are all cached.
        // User 1 is dropped, and the nominative first names of the next three in iteration order
        // are joined with joinToString's default ", " separator. User 5 is left out.
        val chatName = if (chatName.isEmpty()) {
            usersResult.cached
                    .asIterable()
                    .asSequence()
                    .filter { it.id != env.userId }
                    .take(3)
                    .map { it.getFirstName(UserNameCase.NOM) }
                    .joinToString()
        } else {
            // The local val shadows the property, so this branch yields the caller's title
            // unchanged.
            chatName
        }

        // user_ids carries the full list as given, even when the current user is in it. Only the
        // title builder filters out env.userId.
        val request = ApiExtendedRequest.Builder()
                .method("messages.createChat")
                .param("user_ids", JoinUtils.join(userIds, ","))
                .param("title", chatName)
                .version("5.84")
                .awaitNetwork(true)
                .build<ApiExtendedRequest>()
        // The body is parsed as JSON and its integer "response" field is returned. A missing or
        // non-integer field makes getInt throw a JSONException.
        return env.apiManager.execute(request) { JSONObject(it).getInt("response") }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NewChatCreateCmd

        if (chatName != other.chatName) return false
        if (userIds != other.userIds) return false

        return true
    }

    override fun hashCode(): Int {
        var result = chatName.hashCode()
        result = 31 * result + userIds.hashCode()
        return result
    }

    override fun toString(): String {
        return "NewChatCreateCmd(chatName=$chatName, userIds=$userIds)"
    }
}
