package com.vk.webapp.commands

import com.vk.common.view.tips.TipsDialog
import com.vk.webapp.helpers.VkAppsErrors

/**
 * The user's answer on a command's permission sheet: allowed, the permission is kept for the app and the
 * command goes on; denied or put away, the page is told the user refused (event), and the answer is logged.
 */
abstract class PermissionTipCallback(private val command: BaseCommand, private val permission: VkUiPermissionsHandler.Permissions,
                                     private val event: String, private val failEvent: String) : TipsDialog.Callback {

    abstract fun onGranted()

    override fun onAllow() {
        command.permissionsHandler?.requestPermission(permission)
        onGranted()
        command.helper?.logEvent(event, "allow")
    }

    override fun onDeny() {
        command.listener?.sendEvent(failEvent, VkAppsErrors.Client.USER_DENIED.toJson())
        command.helper?.logEvent(event, "deny")
    }

    override fun onCancel() = onDeny()
}

class EmailTipCallback(private val command: GetEmailCommand) :
        PermissionTipCallback(command, VkUiPermissionsHandler.Permissions.EMAIL, "get_email", "VKWebAppGetEmailFailed") {
    override fun onGranted() = command.loadEmail()
}

class PhoneTipCallback(private val command: GetPhoneNumberCommand) :
        PermissionTipCallback(command, VkUiPermissionsHandler.Permissions.PHONE, "get_phone_number", "VKWebAppGetPhoneNumberFailed") {
    override fun onGranted() = command.fetchPhoneNumber()
}

/** The location sheet: refused, the page is told the location is not available, as when it can't be had. */
class GeoTipCallback(private val command: GetGeodataCommand) :
        PermissionTipCallback(command, VkUiPermissionsHandler.Permissions.GEO, "get_geodata", "") {
    override fun onGranted() = GetGeodataCommand.onPermissionGranted(command)

    override fun onDeny() {
        GetGeodataCommand.sendResult(command)
        command.helper?.logEvent("get_geodata", "deny")
    }
}
