/*
 * A view holder for the chat title row, which holds an avatar and an editable title field. bind
 * remembers the saved title in lastTitle, stores the callbacks, and fills the field with the
 * pending custom title or the saved one. Text changes and focus changes both send the trimmed text
 * to notifyTitle, which reports a change only while the field is focused and differs from
 * lastTitle, and reports an edit cancel in every other case. The Done action submits the trimmed
 * text.
 */
package com.vk.im.ui.components.chat_settings.vc

import android.support.annotation.UiThread
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.vk.core.util.SimpleTextWatcher
import com.vk.im.engine.models.MembersInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.R
import com.vk.im.ui.views.avatars.AvatarView
import kotlin.math.min

@UiThread
class ChatTitleVh private constructor(view: View) : VhBase(view) {
    private val avatarView = view.findViewById<AvatarView>(R.id.avatar)
    private val titleView = view.findViewById<EditText>(R.id.title)
    private var lastTitle: String? = null
    private var callbacks: ChatSettingsActions? = null

    init {
        avatarView.setOnClickListener { callbacks?.onAvatarClick() }
        titleView.addTextChangedListener(object : SimpleTextWatcher() {
            // setText in bind also fires this watcher, so binding while the field is unfocused
            // reports an edit cancel.
            override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) = notifyTitle(sequence.trimmed, titleView.hasFocus())
        })
        titleView.setOnFocusChangeListener { _, hasFocus -> notifyTitle(titleView.text.trimmed, hasFocus) }
        titleView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                callbacks?.onTitleSubmit(titleView.text.trimmed)
            }
            // Returns true for every action, so the field consumes all IME actions, not only Done.
            true
        }
    }

    fun bind(dialog: Dialog, customTitle: String?, info: MembersInfo, callbacks: ChatSettingsActions) {
        // Throws when the dialog has no chatSettings.
        val settings = dialog.chatSettings!!
        lastTitle = settings.title
        this.callbacks = callbacks
        avatarView.bind(dialog, info)
        avatarView.isEnabled = settings.canChangeInfo
        val title = customTitle ?: settings.title
        val oldPos = titleView.selectionStart
        // A cursor at 10 with a 6-character title clamps to 6; a field that cannot be edited
        // always gets 0.
        val cpos = if (settings.canChangeInfo) min(oldPos, title.length) else 0
        val shouldReset = cpos != 0
        titleView.setText(title)
        titleView.isEnabled = settings.canChangeInfo
        // setText moves the cursor to the start, so selection is only touched when the clamped position is elsewhere.
        if (shouldReset) {
            titleView.setSelection(cpos)
        }
    }

    private fun ChatTitleVh.notifyTitle(title: String, focused: Boolean) {
        // With lastTitle "Team", a focused field holding "Team " trims to an equal string and
        // reports a cancel, not a change.
        if (lastTitle != title && focused) {
            callbacks?.onTitleChange(title)
        } else {
            callbacks?.onTitleEditCancel()
        }
    }

    companion object {
        private val CharSequence.trimmed get() = trim().toString()

        /**
         * The constructor is private, so callers create holders through this invoke as
         * ChatTitleVh(view).
         */
        operator fun invoke(view: View) = ChatTitleVh(view)
    }
}
