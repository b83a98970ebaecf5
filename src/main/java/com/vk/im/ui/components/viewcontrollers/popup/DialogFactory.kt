/*
 * Builds the chat's progress, list and confirm dialogs from optional texts and callbacks. Each
 * text comes either as a string resource id or as plain text, and a nonzero id wins, so the
 * default 0 means "use the text". Optional callbacks are wrapped in small listener classes that do
 * nothing when the callback is null, so callers never need to check. The overloads with nullable
 * arguments only turn null texts into empty strings and pass everything on to the main builders.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.support.annotation.StringRes
import android.support.v7.app.AlertDialog
import android.widget.ArrayAdapter
import com.renrero.next.R

internal object DialogFactory {
    /**
     * Returns an indeterminate spinner dialog that is not yet shown. Back press cancels it only
     * when onCancel is given, and touching outside never does. Dialog.cancel also dismisses, so
     * onDismiss runs on every close, including right after a cancel.
     */
    @JvmStatic
    fun createProgressDialog(
            context: Context,
            @StringRes
            titleRes: Int = 0,
            title: CharSequence = "",
            @StringRes
            messageRes: Int = 0,
            message: CharSequence = "",
            onCancel: (() -> Unit)? = null,
            onDismiss: (() -> Unit)? = null): ProgressDialog {
        // Example: titleRes = 0 with title = "Loading" keeps "Loading", while any nonzero id
        // replaces the given title with that resource's text.
        val title = if (titleRes != 0) context.getString(titleRes) else title
        val message = if (messageRes != 0) context.getString(messageRes) else message

        val dialog = ProgressDialog(context, R.style.VkIm_Dialog_Progress).apply {
            setTitle(title)
            setMessage(message)
            isIndeterminate = true
            setCancelable(onCancel != null)
            setCanceledOnTouchOutside(false)
            setOnCancelListener { onCancel?.invoke() }
            setOnDismissListener { onDismiss?.invoke() }
        }
        return dialog
    }

    /**
     * Shows items as rows of vkim_alert_item_simple. A tap passes the row's position in items,
     * counted from 0, to onItemClick, and the builder's adapter dialog then closes itself.
     */
    fun createListDialog(
            context: Context,
            @StringRes
            titleRes: Int = 0,
            title: String = "",
            items: List<String> = listOf(),
            onItemClick: ((Int) -> Unit)? = null,
            onCancel: (() -> Unit)? = null,
            onDismiss: (() -> Unit)? = null): AlertDialog {
        val titleStr = if (titleRes != 0) context.getString(titleRes) else title
        val alertViewAdapter = ArrayAdapter<String>(context, R.layout.vkim_alert_item_simple, items)

        val dialog = AlertDialog.Builder(context, R.style.VkIm_Dialog_Submit)
                .setTitle(titleStr)
                .setAdapter(alertViewAdapter, ItemClickListener(onItemClick))
                .setCancelable(true)
                .setOnCancelListener(SingleCancelListener(onCancel))
                .setOnDismissListener(SingleDismissListener(onDismiss))
                .create()
        // This is set on the built dialog rather than the builder. Because the dialog is
        // cancelable, an outside tap cancels it, which runs onCancel and then onDismiss.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * Builds a two-button dialog. Each button runs its own callback and closes the dialog. Back
     * press or an outside tap runs cancelClick, and dismissClick runs after any of these closes.
     */
    fun createConfirmDialog(
            context: Context,
            @StringRes
            titleRes: Int = 0,
            title: String = "",
            @StringRes
            messageRes: Int = 0,
            message: String = "",
            @StringRes
            positiveRes: Int = 0,
            positive: String = "",
            @StringRes
            negativeRes: Int = 0,
            negative: String = "",
            positiveClick: (() -> Unit)? = null,
            negativeClick: (() -> Unit)? = null,
            cancelClick: (() -> Unit)? = null,
            dismissClick: (() -> Unit)? = null): AlertDialog {
        val titleStr = if (titleRes != 0) context.getString(titleRes) else title
        val messageStr = if (messageRes != 0) context.getString(messageRes) else message
        val positiveStr = if (positiveRes != 0) context.getString(positiveRes) else positive
        // When both the id is 0 and the text is empty, the button text is empty, and AlertDialog
        // leaves that button out.
        val negativeStr = if (negativeRes != 0) context.getString(negativeRes) else negative

        val dialog = AlertDialog.Builder(context, R.style.VkIm_Dialog_Submit)
                .setTitle(titleStr)
                .setMessage(messageStr)
                .setCancelable(true)

                .setPositiveButton(positiveStr, PositiveClickListener(positiveClick))
                .setNegativeButton(negativeStr, NegativeClickListener(negativeClick))
                .setOnCancelListener(CancelListener(cancelClick))
                .setOnDismissListener(DismissListener(dismissClick))
                .create()
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * The same three dialogs with their texts given as text or resource, and the listeners named
     * as the chat's popups name them; null texts count as not given.
     */
    fun createProgressDialog(context: Context, title: CharSequence?, @StringRes titleRes: Int, text: CharSequence?,
                             @StringRes textRes: Int, cancelListener: (() -> Unit)?, dismissListener: (() -> Unit)?): ProgressDialog =
            createProgressDialog(context, titleRes, title ?: "", textRes, text ?: "", cancelListener, dismissListener)

    /**
     * The click callback here may return Unit?. It is wrapped in a lambda that returns Unit so its
     * type fits the main builder, and a null callback stays null.
     */
    fun createListDialog(context: Context, title: String?, @StringRes titleRes: Int, items: List<String>, clickListener: ((Int) -> Unit?)?,
                         cancelListener: (() -> Unit)?, dismissListener: (() -> Unit)?): AlertDialog =
            createListDialog(context, titleRes, title ?: "", items, clickListener?.let { click -> { i: Int -> click(i); Unit } },
                    cancelListener, dismissListener)

    /**
     * Passes the texts and the positive, negative and cancel callbacks in the main builder's
     * order. No dismiss callback is passed, so dismissClick keeps its null default.
     */
    fun createConfirmDialog(context: Context, title: String?, @StringRes titleRes: Int, text: String?, @StringRes textRes: Int,
                            positiveButtonText: String?, @StringRes positiveButtonTextRes: Int,
                            negativeButtonText: String?, @StringRes negativeButtonTextRes: Int,
                            positiveButtonListener: (() -> Unit)?, negativeButtonListener: (() -> Unit)?,
                            neutralButtonListener: (() -> Unit)?, cancelListener: (() -> Unit)?): AlertDialog =
            createConfirmDialog(context, titleRes, title ?: "", textRes, text ?: "", positiveButtonTextRes, positiveButtonText ?: "",
                    negativeButtonTextRes, negativeButtonText ?: "", positiveButtonListener, negativeButtonListener, cancelListener)

    /**
     * Every wrapper below has the same shape: it holds an optional callback and ignores the
     * DialogInterface it is given. A null callback makes the event a no-op, and only
     * ItemClickListener passes an index on.
     */
    private class SingleCancelListener(private val action: (() -> Unit)?) : DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface) {
            action?.invoke()
        }
    }

    private class SingleDismissListener(private val action: (() -> Unit)?) : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {
            action?.invoke()
        }
    }

    /**
     * Here i is the position of the tapped row in the items list given to the adapter.
     */
    private class ItemClickListener(private val action: ((Int) -> Unit)?) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            action?.invoke(i)
        }
    }

    /**
     * The button id in i is ignored because each button gets its own listener instance.
     */
    private class PositiveClickListener(private val action: (() -> Unit)?) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            action?.invoke()
        }
    }

    private class NegativeClickListener(private val action: (() -> Unit)?) : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            action?.invoke()
        }
    }

    private class CancelListener(private val action: (() -> Unit)?) : DialogInterface.OnCancelListener {
        override fun onCancel(di: DialogInterface) {
            action?.invoke()
        }
    }

    private class DismissListener(private val action: (() -> Unit)?) : DialogInterface.OnDismissListener {
        override fun onDismiss(di: DialogInterface) {
            action?.invoke()
        }
    }
}
