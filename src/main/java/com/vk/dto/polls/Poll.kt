/*
 * Models a poll with its answers, the user's chosen answer ids and an optional author, and moves
 * it between three forms. parse reads API JSON, toJson writes JSON back, and serializeTo writes a
 * Serializer stream that CREATOR reads. parse builds each answer through PollOption.parse and
 * looks the author up in an owner map the caller supplies. fromJson skips that lookup, so its
 * author is null. toJson writes no author, so a poll round-tripped through toJson and fromJson
 * loses it.
 */
package com.vk.dto.polls

import android.util.SparseArray
import com.vk.core.serialize.Serializer
import org.json.JSONArray
import org.json.JSONObject

/**
 * A poll of a post, message or board topic, as polls.getById gives it: the question, its answers with
 * their votes, and the answers the user chose.
 */
data class Poll(
        val id: Int,
        val ownerId: Int,
        val question: String,
        val votes: Int,
        val isAnonymous: Boolean,
        val isMultiple: Boolean,
        val isBoard: Boolean,
        val isClosed: Boolean,
        val canVote: Boolean,
        val endDate: Long,
        val authorId: Int,
        val options: List<PollOption>,
        val answerIds: List<Int>,
        val author: Owner? = null
) : Serializer.StreamParcelableAdapter() {

    /** The user has voted once the poll knows their answers. */
    val hasVoted: Boolean
        get() = answerIds.isNotEmpty()

    /**
     * The write order must match the read order in createFromSerializer exactly, because the
     * stream carries no field names. A reordered or added field shifts every later read.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(id)
        s.writeInt(ownerId)
        s.writeString(question)
        s.writeInt(votes)
        s.writeBoolean(isAnonymous)
        s.writeBoolean(isMultiple)
        s.writeBoolean(isBoard)
        s.writeBoolean(isClosed)
        s.writeBoolean(canVote)
        s.writeLong(endDate)
        s.writeInt(authorId)
        s.writeList(options)
        s.writeIntList(answerIds)
        s.writeStreamParcelable(author)
    }

    /** The poll the way the API writes it, so that parse reads it back. */
    fun toJson(): JSONObject {
        val answers = JSONArray()
        options.forEach { answers.put(it.toJson()) }
        return JSONObject()
                .put("id", id)
                .put("owner_id", ownerId)
                .put("question", question)
                .put("votes", votes)
                .put("anonymous", isAnonymous)
                .put("multiple", isMultiple)
                .put("is_board", isBoard)
                .put("closed", isClosed)
                .put("can_vote", canVote)
                .put("end_date", endDate)
                .put("author_id", authorId)
                .put("answers", answers)
                .put("answer_ids", JSONArray(answerIds))
    }

    companion object {
        @JvmField
        val CREATOR = object : Serializer.Creator<Poll> {
            // A null question or list read back becomes empty, so a stream with absent values
            // still yields a usable Poll.
            override fun createFromSerializer(s: Serializer): Poll = Poll(
                    s.readInt(), s.readInt(), s.readString() ?: "", s.readInt(),
                    s.readBoolean(), s.readBoolean(), s.readBoolean(), s.readBoolean(), s.readBoolean(),
                    s.readLong(), s.readInt(),
                    s.readArrayList(PollOption.CREATOR) ?: arrayListOf(),
                    s.readIntArrayList() ?: arrayListOf(),
                    s.readStreamParcelable(Owner::class.java.classLoader))

            override fun newArray(size: Int): Array<Poll?> = arrayOfNulls(size)
        }

        /**
         * Reads a poll object; the author is looked up among the given owners by author_id.
         */
        @JvmStatic
        fun parse(json: JSONObject, owners: SparseArray<Owner>?): Poll {
            // A missing answers array gives no options rather than failing.
            val answers = json.optJSONArray("answers") ?: JSONArray()
            val options = (0 until answers.length()).map { PollOption.parse(answers.getJSONObject(it)) }
            val ids = json.optJSONArray("answer_ids")
            // The answer_ids array comes first. With only a single answer_id, 0 counts as no
            // answer, so {"answer_id": 7} gives [7] and {"answer_id": 0} gives [], which hasVoted
            // reads as not voted.
            val answerIds = if (ids != null) (0 until ids.length()).map { ids.getInt(it) }
                    else json.optInt("answer_id").let { if (it != 0) listOf(it) else emptyList() }
            val authorId = json.optInt("author_id")
            // can_vote defaults to true when absent, unlike the other flags. The author is null
            // when owners is null or has no entry for author_id, which is 0 when absent.
            return Poll(
                    json.optInt("id"),
                    json.optInt("owner_id"),
                    json.optString("question"),
                    json.optInt("votes"),
                    json.optBoolean("anonymous"),
                    json.optBoolean("multiple"),
                    json.optBoolean("is_board"),
                    json.optBoolean("closed"),
                    json.optBoolean("can_vote", true),
                    json.optLong("end_date"),
                    authorId,
                    options,
                    answerIds,
                    owners?.get(authorId))
        }

        /**
         * Same as parse without owners, so the author is always null.
         */
        @JvmStatic
        fun fromJson(json: JSONObject): Poll = parse(json, null)
    }
}
