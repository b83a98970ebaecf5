package com.vk.im.ui.reporters

import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker
import com.vk.im.ui.components.common.DialogAction
import java.util.Locale

/**
 * Statistics of a dialog's actions menu: when it is shown, which action is picked, and when it goes
 * away unused or is hidden.
 */
object DialogActionReporter {

    @JvmStatic
    fun reportMenuShown() = report("shown")

    /** fromDialogsList tells the dialogs list's menu from the chat header's. */
    @JvmStatic
    fun reportAction(action: DialogAction, fromDialogsList: Boolean) {
        VkTracker.logEvent(Event.Builder()
                .setName("im_dialog_actions")
                .addParam("event", "action")
                .addParam("action", action.name.lowercase(Locale.US))
                .addParam("from_dialogs_list", fromDialogsList)
                .build())
    }

    @JvmStatic
    fun reportMenuDismissed() = report("dismissed")

    @JvmStatic
    fun reportHidden() = report("hidden")

    private fun report(event: String) {
        VkTracker.logEvent(Event.Builder().setName("im_dialog_actions").addParam("event", event).build())
    }
}
