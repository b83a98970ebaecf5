/*
 * Turns an API JSON object for a money request into a MoneyRequest plus the member info needed to
 * show it. parseRequest picks the chat or personal form from the peer type of "to_id", and both
 * forms read their sums through parseAmount. The chat form reads its "users" array twice: once as
 * Member entries and once as full User records. Any JSONException is rethrown as
 * VKApiIllegalResponseException, and parseAmountChecked gives the same wrapping for a lone amount
 * object.
 */
package com.vk.im.engine.internal.emails

import android.util.SparseArray
import com.vk.core.extensions.getIntOrDefault
import com.vk.core.extensions.getStringOrDefault
import com.vk.im.api.exceptions.VKApiIllegalResponseException
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MembersSimpleInfo
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.content.MoneyRequest
import com.vk.im.engine.models.content.MoneyRequestChat
import com.vk.im.engine.models.content.MoneyRequestPersonal
import com.vk.im.engine.models.users.User
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Парсинг денежных запросов и их сумм из ответов API
 */
internal object MoneyRequestParser {
    private fun parseMembers(array: JSONArray): List<Member> {
        val members = ArrayList<Member>(array.length())
        for (i in 0 until array.length()) {
            val json = array.getJSONObject(i)
            // Only "id" is read from each user object; the full records come from parseUsers.
            members += Member.ofUser(json.getInt("id"))
        }
        return members
    }

    private fun parseUsers(array: JSONArray): SparseArray<User> {
        val users = UserListParser.parse(array)
        return SparseArray<User>(users.size).apply {
            users.forEach {
                // Keyed by user id, so a duplicate id keeps the last user put.
                put(it.id, it)
            }
        }
    }

    private fun parseAmount(json: JSONObject): MoneyRequest.Amount {
        // "amount" and "text" are required, and their absence throws JSONException to the caller.
        val byAmount = json.getLong("amount")
        val byText = json.getString("text")
        // A missing "currency" object falls back to "RUB", but a present one must have "name".
        val byCurrency = json.optJSONObject("currency")?.getString("name") ?: "RUB"
        return MoneyRequest.Amount(byAmount, byText, byCurrency)
    }

    fun parseRequest(json: JSONObject): Pair<MoneyRequest, MembersSimpleInfo> {
        try {
            val peerId = json.getInt("to_id")
            // Only CHAT peers return early; every other peer type falls through to the personal
            // form below.
            when (PeerTypeResolver.resolve(peerId)) {
                PeerType.CHAT -> {
                    // A missing "users" array becomes empty, so the member list and user map are
                    // empty instead of failing.
                    val jsonUsers = json.optJSONArray("users") ?: JSONArray()
                    // All four amount objects are required here. "processed" is true only when it
                    // equals 1, while "user_sent" is true for any non-zero value.
                    val request = MoneyRequestChat(
                            jsonId = json.getInt("id"),
                            byFromId = json.getInt("from_id"),
                            byToId = json.getInt("to_id"),
                            byProcessed = json.getIntOrDefault("processed", 0) == 1,
                            byInitUrl = json.getStringOrDefault("init_url", ""),
                            byAmount = parseAmount(json.getJSONObject("amount")),
                            byTransferredAmount = parseAmount(json.getJSONObject("transferred_amount")),
                            byTotalAmount = parseAmount(json.getJSONObject("total_amount")),
                            byHeldAmount = parseAmount(json.getJSONObject("held_amount")),
                            byUsersCount = json.getIntOrDefault("users_count", 0),
                            byUsers = parseMembers(jsonUsers),
                            byUserSent = json.getIntOrDefault("user_sent", 0) != 0
                    )
                    val users = parseUsers(jsonUsers)
                    return request to MembersSimpleInfo(users)
                }
                else -> {}
            }
            val request = MoneyRequestPersonal(
                    id = json.getInt("id"),
                    ownerId = json.getInt("from_id"),
                    toId = json.getInt("to_id"),
                    isProcessed = json.getIntOrDefault("processed", 0) == 1,
                    initUrl = json.getStringOrDefault("init_url", ""),
                    amount = parseAmount(json.getJSONObject("amount")),
                    transferId = json.getIntOrDefault("transfer_id", 0)
            )
            // Personal requests carry no users, so the member info is empty.
            return request to MembersSimpleInfo()
        } catch (ex: JSONException) {
            throw VKApiIllegalResponseException(ex)
        }
    }

    fun parseAmountChecked(json: JSONObject): MoneyRequest.Amount {
        try {
            // parseAmount itself lets JSONException escape, so this wrapper is the public entry
            // for a lone amount.
            return parseAmount(json)
        } catch (ex: JSONException) {
            throw VKApiIllegalResponseException(ex)
        }
    }
}
