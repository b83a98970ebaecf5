/*
 * Reads the poll or the owner id from its arguments and fills the form. An existing poll's answers
 * keep their ids, while a new poll starts with two empty rows. On save it checks the question and
 * the answers. It then sends a create request, or an edit request followed by a fresh fetch of the
 * poll. The resulting poll goes back as the fragment's result, and an edited poll is also
 * announced through PollUpdates. The options list pairs each row view with its answer id and is
 * kept in step with the row container.
 */
package com.vk.poll.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import com.vk.api.polls.PollsCreate
import com.vk.api.polls.PollsEdit
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ToastUtils
import com.vk.dto.polls.Poll
import com.vk.navigation.NavigationBuilder
import com.vk.poll.views.PollOptionEditView
import com.vk.poll.views.PollSettingView
import com.vk.polls.updates.PollUpdates
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.api.polls.GetPoll
import com.renrero.next.attachments.PollAttachment
import io.reactivex.Observable

/**
 * Writes a new poll (question, answers, anonymous, multiple choice) through polls.create, or the author's
 * poll through polls.edit; the poll goes back to the caller as a PollAttachment under "poll".
 */
class PollEditorFragment : BaseFragment() {
    private var poll: Poll? = null
    private var ownerId = 0

    private lateinit var question: EditText
    private lateinit var optionsView: LinearLayout
    private lateinit var anonymous: PollSettingView
    private lateinit var multiple: PollSettingView

    /** Each answer row with the id of the answer it edits, 0 for a new one. */
    private val options = ArrayList<Pair<Int, PollOptionEditView>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        poll = arguments?.getParcelable<PollAttachment>(KEY_POLL)?.poll
        // An existing poll's owner takes precedence over the owner_id argument; getInt yields 0
        // when that key is absent.
        ownerId = poll?.ownerId ?: arguments?.getInt(KEY_OWNER_ID) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.poll_editor_fragment, container, false)
        question = v.findViewById(R.id.poll_question)
        optionsView = v.findViewById(R.id.poll_options)
        // Rows from an earlier view are dropped, so the new view's rows are not mixed with stale
        // ones.
        options.clear()
        anonymous = v.findViewById(R.id.poll_anonymous)
        multiple = v.findViewById(R.id.poll_multiple)
        v.findViewById<View>(R.id.poll_add_option).setOnClickListener { addOption(0, "").focusText() }

        v.findViewById<Toolbar>(R.id.toolbar).run {
            ViewUtils.setNavigationIcon(this, R.drawable.ic_back_24)
            setNavigationOnClickListener { activity?.onBackPressed() }
            setTitle(if (poll == null) R.string.poll_editor_title else R.string.poll_edit)
            menu.add(0, R.id.save, 0, R.string.save).setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener { save(); true }
        }

        val p = poll
        if (p != null) {
            question.setText(p.question)
            p.options.forEach { addOption(it.id, it.text) }
            // Whether a poll is anonymous or takes several answers is fixed once it is made.
            anonymous.setChecked(p.isAnonymous)
            multiple.setChecked(p.isMultiple)
            anonymous.setEnabledState(false)
            multiple.setEnabledState(false)
        } else {
            addOption(0, "")
            addOption(0, "")
        }
        return v
    }

    private fun addOption(id: Int, text: String): PollOptionEditView {
        val view = PollOptionEditView(activity!!)
        view.setText(text)
        val row = Pair(id, view)
        // Removing a row drops it from both the list and the container, so the two stay in step.
        view.setRemoveClickListener {
            options.remove(row)
            optionsView.removeView(view)
        }
        options.add(row)
        optionsView.addView(view)
        return view
    }

    private fun save() {
        val text = question.text.toString().trim()
        // Blank rows are ignored, so at least two non-blank answers are needed; for example, three
        // rows with one blank leave two and pass.
        val answers = options.filter { it.second.getText().isNotBlank() }
        if (text.isEmpty() || answers.size < 2) {
            ToastUtils.show(R.string.poll_editor_incomplete)
            return
        }
        val p = poll
        val saved: Observable<Poll> = if (p == null) {
            PollsCreate(ownerId, text, answers.map { it.second.getText().trim() }, anonymous.isChecked, multiple.isChecked).observe()
        } else {
            // Existing answers are mapped from id to trimmed text. Only those whose text differs
            // from the poll's go as edited, rows with id 0 go as new, and every old id missing
            // from kept goes as deleted, including an old row blanked out. Example: old answers 1
            // 'A' and 2 'B' with rows (1,'A') and (0,'C') give edited {}, new ['C'] and deleted
            // [2].
            val kept = answers.filter { it.first != 0 }.associate { it.first to it.second.getText().trim() }
            val edited = kept.filter { e -> p.options.firstOrNull { it.id == e.key }?.text != e.value }
            // The edit response itself is not passed on; the poll is fetched again so that the
            // result carries its current state.
            PollsEdit(p.ownerId, p.id, text, edited, answers.filter { it.first == 0 }.map { it.second.getText().trim() },
                    p.options.map { it.id }.filter { it !in kept })
                    .observe()
                    .flatMap { GetPoll(p.ownerId, p.id, p.isBoard).observe() }
                    .map { it.poll }
        }
        addOnDestroy(saved.subscribe({
            // Only edits are announced; a new poll goes back through the result alone.
            if (p != null) PollUpdates.notifyUpdated(it)
            finishWithResult(Activity.RESULT_OK, Intent().putExtra(KEY_POLL, PollAttachment(it)))
        }, {
            ToastUtils.show(R.string.error)
        }))
    }

    class PollEditorBuilder private constructor() : NavigationBuilder(PollEditorFragment::class.java) {
        companion object {
            /** The editor for a poll that exists: its author changes the question and the answers. */
            @JvmStatic
            fun create(poll: PollAttachment, ref: String?) = PollEditorBuilder().apply {
                args.putParcelable(KEY_POLL, poll)
                args.putString(KEY_REF, ref)
            }

            /** The editor for a new poll of the owner. */
            @JvmStatic
            fun create(ownerId: Int, ref: String?) = PollEditorBuilder().apply {
                args.putInt(KEY_OWNER_ID, ownerId)
                args.putString(KEY_REF, ref)
            }
        }
    }

    companion object {
        private const val KEY_POLL = "poll"
        private const val KEY_OWNER_ID = "owner_id"
        private const val KEY_REF = "ref"
    }
}
