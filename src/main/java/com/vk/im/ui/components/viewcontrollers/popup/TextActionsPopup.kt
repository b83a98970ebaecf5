/*
 * Shows list dialogs with actions for a tapped piece of message text: a URL, an email, a hashtag,
 * a phone number or a plain run of numbers. Each show method builds a dialog with that text as its
 * title and a fixed list of options. It maps the clicked position to the matching caller listener
 * and stores the dialog in its own field. The field is cleared in the dismiss callback before the
 * caller's dismiss listener runs, so the same kind of dialog can open again later.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.Dialog
import android.content.Context
import android.support.annotation.UiThread
import com.vk.core.extensions.isNotNull
import com.vk.im.ui.R

@UiThread
internal class TextActionsPopup(
    private val context: Context,
    private val popupManager: DelayedPoster
) {

    /**
     * There is one field per kind, so dialogs of different kinds may be open together, while a
     * second dialog of the same kind is refused by the guard in its show method.
     */
    private var urlDialog: Dialog? = null
    private var emailDialog: Dialog? = null
    private var hashtagDialog: Dialog? = null
    private var phoneDialog: Dialog? = null
    private var numbersDialog: Dialog? = null

    /**
     * Offers only a copy option, so position 0 is the only case handled. If the copy listener is
     * null, a tap on that option does nothing in this code.
     */
    fun showNumbers(
        numbers: String,
        onCopyToClipboardListener: ((numbers: String) -> Unit)?,
        dismissListener: () -> Unit
    ) {
        if (numbersDialog.isNotNull) return

        // The numbers string is both the dialog title and the value handed to the copy listener.
        DialogFactory.createListDialog(
            context,
            title = numbers,
            items = listOf(context.getString(R.string.vkim_msg_list_link_option_copy)),
            onItemClick = { position ->
                when (position) {
                    0 -> {
                        onCopyToClipboardListener?.invoke(numbers)
                    }
                }
            },
            onDismiss = {
                clearNumbersDialog()
                dismissListener.invoke()
            }
        ).apply {
            show()
            numbersDialog = this
        }
    }

    /**
     * dismissListener is nullable only here; the other show methods require one and invoke it
     * without a safe call.
     */
    fun showUrl(
        url: String,
        onOpenListener: ((String) -> Unit)?,
        onCopyToClipboardListener: ((String) -> Unit)?,
        dismissListener: (() -> Unit)?
    ) {
        if (urlDialog.isNotNull) return

        // Positions follow the order of the items list: 0 opens the URL and 1 copies it. Any other
        // position matches no branch of the when and does nothing.
        DialogFactory.createListDialog(
            context,
            title = url,
            items = listOf(
                context.getString(R.string.vkim_msg_list_link_option_open),
                context.getString(R.string.vkim_msg_list_link_option_copy)
            ),
            onItemClick = { position ->
                when (position) {
                    0 -> {
                        onOpenListener?.invoke(url)
                    }
                    1 -> {
                        onCopyToClipboardListener?.invoke(url)
                    }
                }
            },
            onDismiss = {
                clearUrlDialog()
                dismissListener?.invoke()
            }
        ).apply {
            show()
            // The field is assigned after show(), so from this point the guard above refuses
            // another URL dialog until onDismiss clears it.
            urlDialog = this
        }
    }

    /**
     * Same shape as showUrl, except that position 0 passes the address to onWriteListener, shown
     * with the write label, instead of an open action.
     */
    fun showEmail(
        email: String,
        onWriteListener: ((String) -> Unit)?,
        onCopyToClipboardListener: ((String) -> Unit)?,
        dismissListener: () -> Unit
    ) {
        if (emailDialog.isNotNull) return

        DialogFactory.createListDialog(
            context,
            title = email,
            items = listOf(
                context.getString(R.string.vkim_msg_list_link_option_write),
                context.getString(R.string.vkim_msg_list_link_option_copy)
            ),
            onItemClick = { position ->
                when (position) {
                    0 -> {
                        onWriteListener?.invoke(email)
                    }
                    1 -> {
                        onCopyToClipboardListener?.invoke(email)
                    }
                }
            },
            onDismiss = {
                clearEmailDialog()
                dismissListener.invoke()
            }
        ).apply {
            show()
            emailDialog = this
        }
    }

    /**
     * Uses the same open and copy labels as showUrl; only the listeners that receive the hashtag
     * differ.
     */
    fun showHashtag(
        hashtag: String,
        onOpenListener: ((String) -> Unit)?,
        onCopyToClipboardListener: ((String) -> Unit)?,
        dismissListener: () -> Unit
    ) {
        if (hashtagDialog.isNotNull) return

        DialogFactory.createListDialog(
            context,
            title = hashtag,
            items = listOf(
                context.getString(R.string.vkim_msg_list_link_option_open),
                context.getString(R.string.vkim_msg_list_link_option_copy)
            ),
            onItemClick = { position ->
                when (position) {
                    0 -> {
                        onOpenListener?.invoke(hashtag)
                    }
                    1 -> {
                        onCopyToClipboardListener?.invoke(hashtag)
                    }
                }
            },
            onDismiss = {
                clearHashtagDialog()
                dismissListener.invoke()
            }
        ).apply {
            show()
            hashtagDialog = this
        }
    }

    /**
     * Position 0 hands the number to onCallListener and position 1 to the copy listener. Both are
     * nullable, so either option may do nothing.
     */
    fun showPhone(
        phone: String,
        onCallListener: ((String) -> Unit)?,
        onCopyToClipboardListener: ((String) -> Unit)?,
        dismissListener: () -> Unit
    ) {
        if (phoneDialog.isNotNull) return

        DialogFactory.createListDialog(
            context,
            title = phone,
            items = listOf(
                context.getString(R.string.vkim_msg_list_link_option_call),
                context.getString(R.string.vkim_msg_list_link_option_copy)
            ),
            onItemClick = { position ->
                when (position) {
                    0 -> {
                        onCallListener?.invoke(phone)
                    }
                    1 -> {
                        onCopyToClipboardListener?.invoke(phone)
                    }
                }
            },
            onDismiss = {
                clearPhoneDialog()
                dismissListener.invoke()
            }
        ).apply {
            show()
            phoneDialog = this
        }
    }

    /**
     * Calls dismiss on each dialog that is still tracked; the safe calls skip null fields, so
     * calling this with nothing open does nothing.
     */
    fun dismissAll() {
        urlDialog?.dismiss()
        emailDialog?.dismiss()
        hashtagDialog?.dismiss()
        phoneDialog?.dismiss()
        numbersDialog?.dismiss()
    }

    private fun clearUrlDialog() {
        urlDialog = null
    }

    private fun clearEmailDialog() {
        emailDialog = null
    }

    private fun clearHashtagDialog() {
        hashtagDialog = null
    }

    private fun clearPhoneDialog() {
        phoneDialog = null
    }

    private fun clearNumbersDialog() {
        numbersDialog = null
    }
}
