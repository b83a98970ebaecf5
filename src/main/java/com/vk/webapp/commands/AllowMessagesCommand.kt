/*
 * Reads group_id from the page's request, then shows a permission sheet. Only after the user
 * allows does it call the server. The page gets a result event on success, and a failed event on
 * bad input, refusal or an API error.
 */
package com.vk.webapp.commands

import android.support.v4.app.FragmentActivity
import com.vk.api.groups.AllowMessagesFromGroup
import com.vk.common.view.tips.TipsDialog
import com.vk.webapp.dialogs.PermissionBottomSheet
import com.vk.webapp.helpers.VkAppsErrors
import com.renrero.next.R
import org.json.JSONException
import org.json.JSONObject

/**
 * The page asks that the community it names ({"group_id"}) may send the user messages: the user is asked and,
 * allowed, the server is told (messages.allowMessagesFromGroup).
 */
class AllowMessagesCommand : BaseCommand() {

    override fun handleEvent(eventData: String?) {
        // getInt throws JSONException when group_id is missing or not a number, so the page gets
        // invalid_params and no sheet shows.
        val groupId = try {
            JSONObject(eventData).getInt("group_id")
        } catch (e: JSONException) {
            listener?.sendEvent(FAILED, VkAppsErrors.Client.INVALID_PARAMS.toJson())
            return
        }
        // Without a FragmentActivity the sheet can't be shown, and the page is told nothing.
        val activity = context as? FragmentActivity ?: return
        val sheet = PermissionBottomSheet.newInstance(R.drawable.ic_message_outline_28, activity.getString(R.string.vk_apps_permissions_messages_title),
                activity.getString(R.string.vk_apps_permissions_messages_subtitle))
        sheet.setCallback(object : TipsDialog.Callback {
            override fun onAllow() {
                disposables?.add(AllowMessagesFromGroup(groupId).toObservable().subscribe({
                    listener?.sendEvent("VKWebAppAllowMessagesFromGroupResult", JSONObject().put("result", true))
                }, { listener?.sendEvent(FAILED, VkAppsErrors.fromThrowable(it)) }))
            }

            override fun onDeny() {
                listener?.sendEvent(FAILED, VkAppsErrors.Client.USER_DENIED.toJson())
            }

            // Putting the sheet away counts as a refusal.
            override fun onCancel() = onDeny()
        })
        sheet.show(activity.supportFragmentManager, "")
    }

    companion object {
        private const val FAILED = "VKWebAppAllowMessagesFromGroupFailed"
    }
}
