/*
 * Answers a web app's request for the user's e-mail address. handleEvent first stores the request
 * id from the event data. If the EMAIL permission is already granted, it fetches the address at
 * once; otherwise it shows a permission bottom sheet whose EmailTipCallback receives this command.
 * loadEmail runs AccountGetEmail with the stored id and reports to the listener with either a
 * VKWebAppGetEmailResult event or a VKWebAppGetEmailFailed error.
 */
package com.vk.webapp.commands

import android.support.v4.app.FragmentActivity

import com.vk.api.account.AccountGetEmail
import com.vk.webapp.BaseWebAppFragment
import com.vk.webapp.dialogs.PermissionBottomSheet
import com.vk.webapp.helpers.VkAppsErrors
import com.renrero.next.R

import org.json.JSONObject

class GetEmailCommand : BaseCommand() {
    /**
     * Overwritten by each event that carries data; it keeps its previous value, or 0 at first,
     * when the data is null.
     */
    private var requestId = 0

    /**
     * The safe call skips building the request entirely when disposables is null, so no result or
     * error is ever sent in that case.
     */
    internal fun loadEmail() {
        disposables?.add(AccountGetEmail(requestId).observe().subscribe({ email -> listener?.send(buildResult(this, email))
        }, { error -> listener?.sendEvent("VKWebAppGetEmailFailed", VkAppsErrors.fromThrowable(error)) }))
    }

    companion object {
        fun buildResult(command: GetEmailCommand, email: String): JSONObject {
            val result = JSONObject()
            result.put("email", email)
            return BaseWebAppFragment
                    .buildEvent("VKWebAppGetEmailResult", result)
        }
    }

    override fun handleEvent(eventData: String?) {
        // A non-numeric payload makes Integer.parseInt throw NumberFormatException, and nothing in
        // this method catches it.
        if (eventData != null) requestId = Integer.parseInt(eventData)
        // Outside a FragmentActivity the event is dropped with no reply, because the bottom sheet
        // needs a support fragment manager.
        if (context is FragmentActivity) {
            val handler = permissionsHandler
            if (handler != null && handler.isGranted(VkUiPermissionsHandler.Permissions.EMAIL)) {
                loadEmail()
            } else {
                // Ask the user before sharing the e-mail
                val bottomSheet = PermissionBottomSheet.newInstance(R.drawable.ic_mail_outline_56, context!!.getString(R.string.vk_apps_permissions_email_title), context!!.getString(R.string.vk_apps_permissions_email_subtitle))
                bottomSheet.setCallback(EmailTipCallback(this))
                bottomSheet.show((context as FragmentActivity).supportFragmentManager, "")
                helper?.logEvent("get_email", "show")
            }
        }
    }
}
