package com.vk.poll.adapters

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.polls.Poll
import com.vk.dto.polls.PollExtraAnswer
import com.vk.dto.polls.PollExtraWithCriteria
import com.renrero.next.R
import com.renrero.next.ui.holder.BaseViewHolder

/**
 * The rows of a poll's results: a spacer, then each answer with its votes, its share of all the answers' votes and
 * its first voters. A click on an answer hands it on.
 */
class PollResultsAdapter(private val poll: Poll, private val onAnswerClick: (PollExtraAnswer) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The results loaded last; nothing is shown before they come. */
    var extra: PollExtraWithCriteria? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    private val answers: List<PollExtraAnswer>
        get() = extra?.answers ?: emptyList()

    override fun getItemCount() = if (extra == null) 0 else answers.size + 1

    override fun getItemViewType(position: Int) = if (position == 0) TYPE_SPACE else TYPE_ANSWER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == TYPE_SPACE) PollResultSpaceHolder(parent) else AnswerHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? AnswerHolder)?.bindItem(answers[position - 1])
    }

    /** An answer's share, in whole percent, of the votes all the answers have. */
    fun percentOf(answer: PollExtraAnswer): Int {
        val total = answers.sumBy { it.votes }
        return if (total == 0) 0 else Math.round(100f * answer.votes / total)
    }

    private inner class AnswerHolder(parent: ViewGroup) : BaseViewHolder<PollExtraAnswer>(R.layout.poll_result_answer_view, parent) {
        private val answer = findView<TextView>(R.id.poll_result_answer)
        private val votes = findView<TextView>(R.id.poll_result_votes)
        private val voters = findView<TextView>(R.id.poll_result_voters)

        init {
            itemView.setOnClickListener { item?.let(onAnswerClick) }
        }

        override fun bind(item: PollExtraAnswer) {
            answer.text = item.text
            votes.text = getFormattedString(R.string.poll_option_result,
                    getQuantityString(R.plurals.poll_votes, item.votes, item.votes), percentOf(item))
            voters.text = if (poll.isAnonymous) "" else item.voters.joinToString(", ") { it.fullName }
        }
    }

    companion object {
        private const val TYPE_SPACE = 0
        private const val TYPE_ANSWER = 1
    }
}
