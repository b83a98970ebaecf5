/*
 * Takes the poll, answer, owner, answer text, vote count and the four filter values from its
 * arguments, all of which VotersRequest writes. On attach it sets the title and calls loadData.
 * Each page request asks GetPollVoters for the one answer's voters at the given offset and count,
 * under the filter, and hands the result to the base list. The adapter reads the base list's items
 * directly.
 */
package com.vk.poll.fragments

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.api.polls.GetPollVoters
import com.vk.dto.polls.PollFilterParams
import com.vk.navigation.NavigationBuilder
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.api.ApiCallback
import com.renrero.next.data.VKList
import com.renrero.next.fragments.BaseListFragment
import com.renrero.next.ui.holder.UserHolder
import me.brasavel.appkit.views.UsableRecyclerView

/**
 * Who chose one answer of a poll, page by page, among the voters the results' filter keeps. Opened from the results
 * screen by its VotersRequest.
 */
class PollVotersFragment : BaseListFragment<UserProfile>(50) {

    /**
     * The adapter is lazy, so it is made once and reads the base list's items on each call.
     */
    private val adapter by lazy {
        object : UsableRecyclerView.a_2() {
            override fun getItemCount() = items.size

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = UserHolder.createDefault<UserProfile>(parent)

            @Suppress("UNCHECKED_CAST")
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder as UserHolder<UserProfile>).bindItem(items[position])
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A request built without setVotesCount reads 0 votes here, since getInt falls back to 0.
        val votes = arguments!!.getInt(KEY_VOTES)
        setTitle(getString(R.string.poll_voters_title, arguments!!.getString(KEY_TEXT), resources.getQuantityString(R.plurals.poll_votes, votes, votes)))
        loadData()
    }

    override fun loadPage(offset: Int, count: Int) {
        val args = arguments!!
        val filter = PollFilterParams().apply {
            sex = args.getInt(KEY_SEX)
            age = args.getInt(KEY_AGE)
            country = args.getInt(KEY_COUNTRY)
            city = args.getInt(KEY_CITY)
        }
        currentRequest = GetPollVoters(args.getInt(KEY_OWNER_ID), args.getInt(KEY_POLL_ID), listOf(args.getInt(KEY_ANSWER_ID)),
                false, offset, count, filter)
                .setCallback(object : ApiCallback<VKList<UserProfile>>(this) {
                    override fun onSuccess(result: VKList<UserProfile>) {
                        // More pages remain while the offset plus this page's size is below the
                        // total; for example, offset 50 with 50 received and a total of 120 gives
                        // 100 < 120, so another page is requested.
                        onDataLoaded(result, offset + result.size < result.total)
                    }
                })
                .exec()
    }

    override fun getRecyclerAdapter(): RecyclerView.Adapter<*> = adapter

    class VotersRequest(pollId: Int, answerId: Int, ownerId: Int, text: String) : NavigationBuilder(PollVotersFragment::class.java) {
        init {
            args.putInt(KEY_POLL_ID, pollId)
            args.putInt(KEY_ANSWER_ID, answerId)
            args.putInt(KEY_OWNER_ID, ownerId)
            args.putString(KEY_TEXT, text)
        }

        /** The answer's votes, which the title tells. */
        fun setVotesCount(count: Int) = apply { args.putInt(KEY_VOTES, count) }

        /**
         * Only the four filter fields are copied into the arguments, and loadPage rebuilds a
         * filter from them; without setFilter each of them reads 0.
         */
        fun setFilter(params: PollFilterParams) = apply {
            args.putInt(KEY_SEX, params.sex)
            args.putInt(KEY_AGE, params.age)
            args.putInt(KEY_COUNTRY, params.country)
            args.putInt(KEY_CITY, params.city)
        }

        fun open(context: Context?) = start(context)
    }

    companion object {
        private const val KEY_POLL_ID = "poll_id"
        private const val KEY_ANSWER_ID = "answer_id"
        private const val KEY_OWNER_ID = "owner_id"
        private const val KEY_TEXT = "text"
        private const val KEY_VOTES = "votes"
        private const val KEY_SEX = "sex"
        private const val KEY_AGE = "age"
        private const val KEY_COUNTRY = "country"
        private const val KEY_CITY = "city"
    }
}
