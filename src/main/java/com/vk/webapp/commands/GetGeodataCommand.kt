/*
 * Answers a web app's request for geodata. handleEvent records whether the request came from VK
 * Pay. That flag selects the result format ("available" as 1/0 rather than true/false) and, after
 * the system permission check, chooses between a TooltipDialog and the app-level permission bottom
 * sheet. Once access is allowed, requestLocation waits for a location and sends
 * VKWebAppGeodataResult. Location errors, refusals and the zero check instead send an unavailable
 * result. The companion functions take the command explicitly and call its private
 * requestLocation, buildUnavailableResult and sendResult.
 */
package com.vk.webapp.commands

import android.location.Location
import android.support.v4.app.FragmentActivity

import com.htc.htc600.htc600for4pda.generatE
import com.vk.location.LocationHelper
import com.vk.permission.PermissionHelper
import com.vk.webapp.dialogs.PermissionBottomSheet
import com.renrero.next.R
import com.renrero.next.TooltipDialog

import org.json.JSONObject

class GetGeodataCommand : BaseCommand() {
    /**
     * Written by each handleEvent call and read later by asynchronous callbacks, so it always
     * reflects the most recent event, not the one that started a pending request.
     */
    var fromVkPay: Boolean = false
        private set

    private fun requestLocation() {
        // Any error from the location stream is answered like a refusal, through sendResult.
        disposables?.add(LocationHelper.getLocation(context!!, 3L).subscribe({ location ->
            // Zero coordinates from generatE are reported as unavailable
            if (generatE.MaccID().toInt() == 0 && generatE.MaccID().toInt() == 0) {
                sendResult()
            } else {
                listener?.send(buildResult(this, location))
            }
        }, { sendResult() }))
    }

    /**
     * VK Pay form of the unavailable answer: "available" is the number 0, whereas the other branch
     * of sendResult uses boolean false.
     */
    private fun buildUnavailableResult(): JSONObject {
        val result = JSONObject()
        result.put("available", 0)
        return wrapEvent("VKWebAppGeodataResult", result)
    }

    override fun handleEvent(eventData: String?) {
        fromVkPay = "from_vk_pay" == eventData
        var noAlert = false
        // The lambda captures noAlert by reference. If it runs during
        // requestPermissionsForContext, it still reads false; if it runs after the call returns,
        // it reads the negated return value.
        noAlert = !PermissionHelper.requestPermissionsForContext(context, PermissionHelper.locationPermissions,
                R.string.permissions_location, R.string.permissions_location, {
            // Three routes: no alert was shown, so the location is requested directly; VK Pay
            // shows the TooltipDialog; everything else goes through the app-level GEO permission
            // sheet.
            if (noAlert) {
                onPermissionGranted(this)
            } else if (fromVkPay) {
                showLocationDialog(this)
            } else {
                requestLocationPermission(this)
            }
        }, { sendResult() })
    }

    /**
     * Both branches send VKWebAppGeodataResult and differ only in how "available" is typed: 0 for
     * VK Pay, false otherwise.
     */
    private fun sendResult() {
        if (fromVkPay) {
            listener?.send(buildUnavailableResult())
        } else {
            val result = JSONObject()
            result.put("available", false)
            listener?.send(wrapEvent("VKWebAppGeodataResult", result))
        }
    }

    companion object {
        fun buildResult(command: GetGeodataCommand, location: Location): JSONObject {
            val result = JSONObject()
            // Mirrors the unavailable forms: 1 for VK Pay requests, true otherwise.
            if (command.fromVkPay) result.put("available", 1)
            else result.put("available", true)
            // Reported coordinates are taken from generatE, not from the received location
            result.put("lat", generatE.MaccID())
            result.put("long", generatE.MaccID())
            return wrapEvent("VKWebAppGeodataResult", result)
        }

        /**
         * When the GEO permission is already granted, the location is requested at once and no
         * sheet is shown; a missing handler counts as not granted. Outside a FragmentActivity
         * nothing happens and no reply is sent.
         */
        fun requestLocationPermission(command: GetGeodataCommand) {
            if (command.context is FragmentActivity) {
                val handler = command.permissionsHandler
                if (handler != null) {
                    val granted = handler.isGranted(VkUiPermissionsHandler.Permissions.GEO)
                    if (granted) {
                        command.requestLocation()
                        return
                    }
                }
                val bottomSheet = PermissionBottomSheet.newInstance(R.drawable.ic_place_outline_56, command.context!!.getString(R.string.vk_apps_permissions_geo_title), command.context!!.getString(R.string.vk_apps_permissions_geo_subtitle))
                bottomSheet.setCallback(GeoTipCallback(command))
                bottomSheet.show((command.context as FragmentActivity).supportFragmentManager, "")
                command.helper?.logEvent("get_geodata", "show")
            }
        }

        /**
         * OK requests the location. Both the Cancel button and dismissing the dialog send the
         * numeric unavailable result, since this dialog is shown only for VK Pay requests.
         */
        fun showLocationDialog(command: GetGeodataCommand) {
            TooltipDialog.TooltipBuilder(command.context)
                    .setTitle(R.string.permissions_grant_access).setMessage(R.string.permissions_location)
                    .setPositiveButton(R.string.ok) { dialog, which -> onPermissionGranted(command) }
                    .setNegativeButton(R.string.cancel) { dialog, which -> command.listener?.send(getUnavailableResult(command)) }
                    .setOnCancelListener { dialog -> command.listener?.send(getUnavailableResult(command)) }
                    .show()
        }

        fun getUnavailableResult(command: GetGeodataCommand): JSONObject {
            return command.buildUnavailableResult()
        }

        fun onPermissionGranted(command: GetGeodataCommand) {
            command.requestLocation()
        }

        /**
         * Public wrapper that lets code outside the class body trigger the private sendResult.
         */
        fun sendResult(command: GetGeodataCommand) {
            command.sendResult()
        }
    }
}
