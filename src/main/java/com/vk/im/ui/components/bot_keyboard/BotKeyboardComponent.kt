/*
 * Shows the bot keyboard of one dialog. loadDialog reads the dialog from the engine cache
 * asynchronously and passes it to setDialog, which pushes its keyboard into the BotKeyboardView,
 * or an empty keyboard when it has no buttons. onCreateView builds the view from the dialog stored
 * at that moment. The click callback forwards text button presses to the listener set through
 * setButtonListener. Between onDestroyView and the next onCreateView, keyboard updates only change
 * the stored dialog.
 */
package com.vk.im.ui.components.bot_keyboard

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.core.util.RxErrors
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogGetRequest
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.BotKeyboardFactory
import com.vk.im.engine.models.conversations.ButtonType
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.components.ViewComponent
import io.reactivex.disposables.CompositeDisposable

class BotKeyboardComponent(
    private val engine: ImEngine,
    private val context: Context,
    private var dialogId: Int
) : ViewComponent() {
    private var dialog: Dialog? = null
    private var disposables = CompositeDisposable()
    private var keyboardView: BotKeyboardView? = null
    private var listener: ButtonActionListener? = null

    fun setButtonListener(l: ButtonActionListener?) {
        listener = l
    }

    private fun updateKeyboard(dialog: Dialog?) {
        // Equal dialogs skip the update, as judged by Dialog equality against the previously
        // stored one.
        if (this.dialog == dialog) return

        if (hasKeyboard(dialog)) {
            // With no view yet there is nothing to update; setDialog still stores the dialog, so
            // onCreateView shows its keyboard later.
            val keyboardView = keyboardView ?: return
            keyboardView.setKeyboard(dialog?.botKeyboard ?: BotKeyboardFactory.empty())
        } else {
            keyboardView?.setKeyboard(BotKeyboardFactory.empty())
        }
    }

    private fun hasKeyboard(dialog: Dialog?): Boolean = canShow(dialog)

    fun loadDialog(dialogId: Int) {
        this.dialogId = dialogId
        // Disposing cancels a still-pending earlier load, so it cannot overwrite the new dialog. A
        // fresh CompositeDisposable is needed because a disposed one immediately disposes anything
        // added to it afterwards.
        disposables.dispose()
        disposables = CompositeDisposable()

        val getDisposable = engine.executeAsync(this, DialogGetRequest(dialogId, Source.CACHE))
                .subscribe({ dialogs ->
                    val dialog = dialogs[dialogId] ?: return@subscribe
                    setDialog(dialog)
                }, RxErrors.logError())


        disposables.add(getDisposable)
    }

    fun setDialog(dialog: Dialog?) {
        // updateKeyboard compares against the old this.dialog, so it must run before the field is
        // overwritten.
        updateKeyboard(dialog)
        this.dialog = dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, viewStub: ViewStub?, savedInstanceState: Bundle?): View {
        val view = BotKeyboardView(context)
        view.setCallback(object : ButtonCallback {
            override fun onButtonClick(button: BotButton) {
                // Clicks with no listener set are ignored, and only TEXT buttons are forwarded;
                // other button types do nothing.
                val listenerImmutable = listener ?: return
                when (button.type) {
                    ButtonType.TEXT -> {
                        listenerImmutable.onTextButtonClick(button.text, button.payload)
                    }
                }
            }
        })
        view.setKeyboard(dialog?.botKeyboard ?: BotKeyboardFactory.empty())
        view.createView(context)
        this.keyboardView = view
        // rootView was just assigned by createView, so the non-null assertion holds here.
        return keyboardView?.rootView!!
    }

    override fun onDestroyView() {
        keyboardView = null
        // Disposal stops the pending load from reaching a view that no longer exists; loadDialog
        // replaces the disposed composite before adding new work.
        disposables.dispose()
    }

    companion object {
        /**
         * Whether the dialog has a bot keyboard with buttons to show.
         */
        @JvmStatic
        fun canShow(dialog: Dialog?): Boolean = !dialog?.botKeyboard?.flatButtons.isNullOrEmpty()
    }

    interface ButtonActionListener {
        fun onTextButtonClick(text: String, payload: String)
    }
}
