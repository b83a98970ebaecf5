/*
 * Shows a menu of dialog actions. A fixed table maps each DialogAction to a group, an icon and a
 * label. setDialogActions keeps the table rows whose action appears in the given list and turns
 * them into Action items keyed by the enum ordinal. A click listener installed at construction
 * turns the clicked id back into a DialogAction. DialogListViewMod receives the built list before
 * it is displayed and sees every click first, and it can stop a click from reaching
 * onActionClickListener. Instances are meant for the UI thread.
 */
package com.vk.im.ui.views.dialog_actions

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.annotation.UiThread
import android.support.v4.content.ContextCompat
import android.util.AttributeSet

import com.vk.actionslist.Action
import com.vk.actionslist.ActionListener
import com.vk.actionslist.views.ActionsListView
import com.renrero.next.R
import com.vk.im.ui.components.common.DialogAction
import com.renrero.next.mods.messages.DialogListViewMod

@UiThread
class DialogActionsListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr : Int = 0
) : ActionsListView(context, attrs, defStyleAttr) {

    private companion object {
        // Настройка для каждого DialogAction.
        // Применяется, если DialogAction есть в списке, переданном в setDialogActions().
        private val options: List<OptionRes> = listOf(
            OptionRes(
                actions = DialogAction.OPEN_USER_PROFILE,
                group = 1,
                iconResId = R.drawable.ic_user_24,
                labelResId = R.string.vkim_dialog_option_open_user_profile
            ),
            OptionRes(
                actions = DialogAction.OPEN_GROUP_PROFILE,
                group = 1,
                iconResId = R.drawable.vkim_ic_about_24,
                labelResId = R.string.vkim_dialog_option_open_group_profile
            ),
            OptionRes(
                actions = DialogAction.CHAT_SETTINGS,
                group = 1,
                iconResId = R.drawable.vkim_ic_about_24,
                labelResId = R.string.vkim_msg_header_menu_chat_settings
            ),
            OptionRes(
                actions = DialogAction.PINNED_MSG_HIDE,
                group = 2,
                iconResId = R.drawable.ic_hide_24,
                labelResId = R.string.vkim_dialog_option_pinned_msg_hide
            ),
            OptionRes(
                actions = DialogAction.PINNED_MSG_SHOW,
                group = 2,
                iconResId = R.drawable.ic_view_24,
                labelResId = R.string.vkim_dialog_option_pinned_msg_show
            ),
            OptionRes(
                actions = DialogAction.PINNED_MSG_DETACH,
                group = 2,
                iconResId = R.drawable.ic_unpin_24,
                labelResId = R.string.vkim_dialog_option_pinned_msg_detach
            ),
            OptionRes(
                actions = DialogAction.SHOW_ATTACHES,
                group = 1,
                iconResId = R.drawable.vkim_ic_attachments_24,
                labelResId = R.string.vkim_msg_header_menu_attaches
            ),
            OptionRes(
                actions = DialogAction.CHANNEL_INVITE_LINK,
                group = 1,
                iconResId = R.drawable.ic_link_circle_24,
                labelResId = R.string.vkim_channel_invite_link
            ),
            OptionRes(
                actions = DialogAction.NOTIFICATIONS_ON,
                group = 1,
                iconResId = R.drawable.vkim_ic_volume_24,
                labelResId = R.string.vkim_msg_header_menu_notifications_enable
            ),
            OptionRes(
                actions = DialogAction.NOTIFICATIONS_OFF,
                group = 1,
                iconResId = R.drawable.vkim_ic_mute_24,
                labelResId = R.string.vkim_msg_header_menu_notifications_disable
            ),
            OptionRes(
                actions = DialogAction.MSGS_RECEIVE_ENABLED_ON,
                group = 1,
                iconResId = R.drawable.vkim_ic_check_circle_on_24,
                labelResId = R.string.vkim_msg_header_menu_msg_receive_enable
            ),
            OptionRes(
                actions = DialogAction.MSGS_RECEIVE_ENABLED_OFF,
                group = 1,
                iconResId = R.drawable.vkim_ic_do_not_disturb_24,
                labelResId = R.string.vkim_msg_header_menu_msg_receive_disable
            ),
            OptionRes(
                actions = DialogAction.CLEAR_HISTORY,
                group = 1,
                iconResId = R.drawable.vkim_ic_delete_24,
                labelResId = R.string.vkim_msg_header_menu_clear_history
            ),
            OptionRes(
                actions = DialogAction.LEAVE,
                group = 1,
                iconResId = R.drawable.vkim_ic_cancel_24,
                labelResId = R.string.vkim_msg_header_menu_leave_chat
            ),
            OptionRes(
                actions = DialogAction.LEAVE_CHANNEL,
                group = 1,
                iconResId = R.drawable.vkim_ic_cancel_24,
                labelResId = R.string.vkim_msg_header_menu_leave_channel
            ),
            OptionRes(
                actions = DialogAction.RETURN,
                group = 1,
                iconResId = R.drawable.vkim_ic_enter_24,
                labelResId = R.string.vkim_msg_header_menu_return_to_chat
            ),
            OptionRes(
                actions = DialogAction.RETURN_TO_CHANNEL,
                group = 1,
                iconResId = R.drawable.vkim_ic_enter_24,
                labelResId = R.string.vkim_msg_header_menu_return_to_channel
            ),
            OptionRes(
                actions = DialogAction.AUDIO_BTN_AUDIO_CALL,
                group = 1,
                iconResId = R.drawable.ic_voip_call_24_default,
                labelResId = R.string.vkim_msg_header_menu_call_with_audio
            ),
            OptionRes(
                actions = DialogAction.AUDIO_BTN_VIDEO_CALL,
                group = 1,
                iconResId = R.drawable.ic_videocam_24,
                labelResId = R.string.vkim_msg_header_menu_call_with_video
            ),
            OptionRes(
                actions = DialogAction.VIDEO_BTN_VIDEO_CALL,
                group = 1,
                iconResId = R.drawable.ic_videocam_24,
                labelResId = R.string.vkim_msg_header_menu_call_with_video
            ),
            OptionRes(
                actions = DialogAction.VIDEO_BTN_AUDIO_CALL,
                group = 1,
                iconResId = R.drawable.ic_voip_call_24_default,
                labelResId = R.string.vkim_msg_header_menu_call_with_audio
            )
    )

        /**
         * One table row: actions holds a single enum constant, and a zero resource id makes the
         * matching icon or label null in setDialogActions.
         */
        data class OptionRes(
            val actions: DialogAction,
            val group: Int,
            @DrawableRes val iconResId: Int,
            @StringRes val labelResId: Int
        )
    }

    /**
     * Receives the decoded DialogAction for each click that the mod hook does not consume; while
     * it is null, such clicks go nowhere after the hook.
     */
    var onActionClickListener: OnActionClickListener? = null

    init {
        // Installed once in the constructor, so every action list set later shares this listener.
        setActionClickListener(object : ActionListener {
            override fun onActionClick(action: Action) {
                val type = action.id
                // A true result means the mod handled the click itself, and the regular listener
                // below is skipped.
                if (DialogListViewMod.injectActionClick(this@DialogActionsListView, type)) {
                    return
                }
                // Reverses the id = ordinal encoding from setDialogActions; for example, an item
                // built from CLEAR_HISTORY carries CLEAR_HISTORY.ordinal as its id and maps back
                // to that same constant here.
                val dialogAction = DialogAction.values()[action.id]
                onActionClickListener?.onActionClick(dialogAction)
            }
        })
    }

    /**
     * Each table row is tested once, so duplicates in history do not repeat an item, and actions
     * missing from the table are dropped. For history [CLEAR_HISTORY, OPEN_USER_PROFILE] the
     * result is OPEN_USER_PROFILE followed by CLEAR_HISTORY, both in group 1; an empty history
     * gives an empty list.
     */
    fun setDialogActions(history: List<DialogAction>) {
        val actions = options.filter {
            history.contains(it.actions)
        }.map {
            // Drawables and strings are resolved from the view's current context on every call
            // rather than cached in the table, which stores only resource ids.
            Action(
                id = it.actions.ordinal,
                group = it.group,
                icon = if (it.iconResId != 0) ContextCompat.getDrawable(context, it.iconResId) else null,
                label = if (it.labelResId != 0) context.getString(it.labelResId) else null
            )
        }

        // вызов мода
        DialogListViewMod.injectActions(actions)

        // The list shown here is the same instance the mod hook just received, so whatever the
        // hook did with it applies to what is displayed.
        setActions(actions)
    }
}
