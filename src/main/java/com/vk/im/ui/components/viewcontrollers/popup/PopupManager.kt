package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import com.renrero.next.R

/**
 * The popups a screen shows, one of a kind at a time, so they can all be hidden together.
 */
class PopupManager(private val context: Context) {

    val confirmations = Confirmations()

    val linkPopup = LinkPopup()

    fun hideAll() {
        confirmations.hide()
    }

    fun dismiss() {
        hideAll()
        linkPopup.hide()
    }

    /**
     * A link's menu, titled with the link: open it or copy it (a domain is only copied); close runs when it goes
     */
    inner class LinkPopup {
        private var dialog: Dialog? = null

        fun showHashtagMenu(hashtag: String, open: (String) -> Unit, copy: (String) -> Unit, close: () -> Unit) = show(hashtag, open, copy, close)

        fun showUrlMenu(url: String, open: (String) -> Unit, copy: (String) -> Unit, close: () -> Unit) = show(url, open, copy, close)

        fun showMentionMenu(mention: String, open: (String) -> Unit, copy: (String) -> Unit, close: () -> Unit) = show(mention, open, copy, close)

        fun showGroupMenu(group: String, open: (String) -> Unit, copy: (String) -> Unit, close: () -> Unit) = show(group, open, copy, close)

        fun showDomainMenu(domain: String, copy: (String) -> Unit, close: () -> Unit) = show(domain, null, copy, close)

        private fun show(text: String, open: ((String) -> Unit)?, copy: (String) -> Unit, close: () -> Unit) {
            hide()
            val actions = listOfNotNull(open, copy)
            val labels = listOfNotNull(open?.let { context.getString(R.string.vkim_link_open) }, context.getString(R.string.vkim_msg_action_copy))
            dialog = DialogFactory.createListDialog(context, title = text, items = labels,
                    onItemClick = { actions[it](text) }, onDismiss = close).also { it.show() }
        }

        fun hide() {
            val shown = dialog
            dialog = null
            shown?.dismiss()
        }
    }

    inner class Confirmations {
        private var dialog: AlertDialog? = null

        /**
         * Asks to confirm what messageRes says; onConfirm runs only on the positive answer.
         */
        fun show(@StringRes messageRes: Int, onConfirm: () -> Unit) {
            hide()
            dialog = DialogFactory.createConfirmDialog(context,
                    titleRes = R.string.vkim_dialogs_list_confirm_title,
                    messageRes = messageRes,
                    positiveRes = android.R.string.ok,
                    negativeRes = android.R.string.cancel,
                    positiveClick = onConfirm).also { it.show() }
        }

        fun hide() {
            dialog?.dismiss()
            dialog = null
        }
    }
}
