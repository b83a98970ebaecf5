/*
 * Answers a web app's request for the user's phone number, following the same two-step flow as the
 * e-mail request. handleEvent keeps the request id from the event data, then either fetches the
 * number directly when the PHONE permission is granted, or shows a permission bottom sheet backed
 * by PhoneTipCallback. fetchPhoneNumber calls AccountGetPhone with that id and sends
 * VKWebAppGetPhoneNumberResult on success or VKWebAppGetPhoneNumberFailed on error.
 */
package com.vk.webapp.commands

import android.support.v4.app.FragmentActivity

import com.vk.api.account.AccountGetPhone
import com.vk.webapp.BaseWebAppFragment
import com.vk.webapp.dialogs.PermissionBottomSheet
import com.vk.webapp.helpers.VkAppsErrors
import com.renrero.next.R

import org.json.JSONObject

class GetPhoneNumberCommand : BaseCommand() {
    /**
     * Replaced by each event with non-null data; otherwise it keeps its earlier value, initially
     * 0.
     */
    private var requestId = 0

    /**
     * When disposables is null, the safe call skips the request, and the web app gets no answer.
     */
    internal fun fetchPhoneNumber() {
        disposables?.add(AccountGetPhone(requestId).observe().subscribe({ phone -> listener?.send(buildResult(this, phone))
        }, { error -> listener?.sendEvent("VKWebAppGetPhoneNumberFailed", VkAppsErrors.fromThrowable(error)) }))
    }

    companion object {
        fun buildResult(command: GetPhoneNumberCommand, phone: String): JSONObject {
            val result = JSONObject()
            result.put("phone_number", phone)
            return BaseWebAppFragment
                    .buildEvent("VKWebAppGetPhoneNumberResult", result)
        }
    }

    override fun handleEvent(eventData: String?) {
        // Integer.parseInt throws NumberFormatException for non-numeric data, and the exception is
        // not caught here.
        if (eventData != null) requestId = Integer.parseInt(eventData)
        // A context that is not a FragmentActivity ends the event silently, since the sheet is
        // shown through its support fragment manager.
        if (context is FragmentActivity) {
            val handler = permissionsHandler
            if (handler != null && handler.isGranted(VkUiPermissionsHandler.Permissions.PHONE)) {
                fetchPhoneNumber()
            } else {
                // Ask the user before sharing the phone number
                val bottomSheet = PermissionBottomSheet.newInstance(R.drawable.ic_phone_outline_56, context!!.getString(R.string.vk_apps_permissions_phone_title), context!!.getString(R.string.vk_apps_permissions_phone_subtitle))
                bottomSheet.setCallback(PhoneTipCallback(this))
                bottomSheet.show((context as FragmentActivity).supportFragmentManager, "")
                helper?.logEvent("get_phone_number", "show")
            }
        }
    }
}
