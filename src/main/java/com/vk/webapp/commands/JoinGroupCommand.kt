/*
 * Handles a web app's request to join a community. handleEvent validates group_id, fetchGroup
 * loads the group with GroupsGetById, and showJoinDialog asks the user in a GroupJoinBottomSheet
 * showing the group's photo and name. On allow, joinGroup sends GroupSubscribeRequest. Validation
 * errors, fetch or subscribe errors and refusals end with VKWebAppJoinGroupFailed, while success
 * sends VKWebAppJoinGroupResult with result true. Showing the dialog, allowing and denying are
 * logged through helper when it is present.
 */
package com.vk.webapp.commands

import android.os.Bundle
import android.support.v4.app.FragmentActivity

import com.vk.common.view.tips.TipsDialog
import com.vk.webapp.dialogs.GroupJoinBottomSheet
import com.vk.webapp.helpers.VkAppsErrors
import com.renrero.next.R
import com.renrero.next.api.groups.GroupSubscribeRequest
import com.renrero.next.api.groups.GroupsGetById
import com.renrero.next.api.models.Group

import org.json.JSONException
import org.json.JSONObject

class JoinGroupCommand : BaseCommand() {
    override fun handleEvent(eventData: String?) {
        try {
            // Malformed JSON throws JSONException, which the catch below turns into
            // INVALID_PARAMS.
            val data = JSONObject(eventData)
            // A missing key is reported as MISSING_PARAMS, separately from bad values. For
            // example, {"group_id":-5} fails the check below, {"group_id":"abc"} makes getInt
            // throw and ends in INVALID_PARAMS, and {"group_id":0} is accepted.
            if (!data.has("group_id")) {
                listener?.sendEvent("VKWebAppJoinGroupFailed", VkAppsErrors.Client.MISSING_PARAMS.toJson())
                return
            }
            if (data.getInt("group_id") < 0) {
                listener?.sendEvent("VKWebAppJoinGroupFailed", VkAppsErrors.Client.INVALID_PARAMS.toJson())
                return
            }
            val groupId = data.getInt("group_id")
            fetchGroup(this, groupId)
        } catch (ex: JSONException) {
            listener?.sendEvent("VKWebAppJoinGroupFailed", VkAppsErrors.Client.INVALID_PARAMS.toJson())
        }
    }

    companion object {
        /**
         * The bare result object goes through sendEvent, unlike the e-mail, phone and geodata
         * commands, which wrap their results and call send.
         */
        fun sendJoinSuccess(command: JoinGroupCommand) {
            val result = JSONObject()
            result.put("result", true)
            command.listener?.sendEvent("VKWebAppJoinGroupResult", result)
        }

        fun fetchGroup(command: JoinGroupCommand, id: Int) {
            // The loaded group is cast to Group before the dialog is built; any load error is
            // converted by VkAppsErrors.fromThrowable.
            command.disposables?.add(GroupsGetById(id).observe().subscribe({ group -> showJoinDialog(command, group as Group)
            }, { error -> command.listener?.sendEvent("VKWebAppJoinGroupFailed", VkAppsErrors.fromThrowable(error as Throwable)) }))
        }

        fun showJoinDialog(command: JoinGroupCommand, g: Group) {
            // Without a FragmentActivity no dialog is shown and the web app gets no reply.
            if (command.context is FragmentActivity) {
                val args = Bundle()
                args.putString("arg_photo", g.photo)
                args.putString("arg_title", g.name)
                args.putString("arg_subtitle", command.context!!.getString(R.string.vk_apps_permissions_subscribe_to_group_subtitle))
                val dialog = GroupJoinBottomSheet()
                dialog.setArguments(args)
                dialog.setCallback(object : TipsDialog.Callback {
                    // "allow" is logged as soon as the subscribe request starts, before its
                    // outcome is known.
                    override fun onAllow() {
                        joinGroup(command, g)
                        if (command.helper != null) command.helper!!.logEvent("join_group", "allow")
                    }

                    override fun onDeny() {
                        command.listener
                                ?.sendEvent("VKWebAppJoinGroupFailed", VkAppsErrors.Client.USER_DENIED.toJson())
                        if (command.helper != null) command.helper!!.logEvent("join_group", "deny")
                    }

                    // Dismissing the sheet counts as a refusal, with the same USER_DENIED error
                    // and "deny" log as onDeny.
                    override fun onCancel() {
                        command.listener?.sendEvent("VKWebAppJoinGroupFailed", VkAppsErrors.Client.USER_DENIED.toJson())
                        if (command.helper != null) command.helper!!.logEvent("join_group", "deny")
                    }
                })
                dialog.show((command.context as FragmentActivity).supportFragmentManager, "")
                command.helper?.logEvent("join_group", "show")
            }
        }

        fun joinGroup(command: JoinGroupCommand, group: Group) {
            // Success is reported only after the subscribe request completes, and its errors go
            // through VkAppsErrors.fromThrowable like the fetch errors.
            command.disposables?.add(GroupSubscribeRequest(group.id, false).toObservable().subscribe({ sendJoinSuccess(command) }, { error ->
                command.listener
                        ?.sendEvent("VKWebAppJoinGroupFailed", VkAppsErrors.fromThrowable(error))
            }))
        }
    }
}
