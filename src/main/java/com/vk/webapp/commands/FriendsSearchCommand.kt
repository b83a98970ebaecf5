/*
 * Works in two steps: handleEvent opens the friends picker for a result under REQUEST_CODE.
 * onActivityResult is reached because the screen passes each result to every handler. It then
 * turns the picked profiles into the page's result event.
 */
package com.vk.webapp.commands

import android.app.Activity
import android.content.Intent
import com.vk.webapp.helpers.VkAppsErrors
import com.renrero.next.UserProfile
import com.renrero.next.fragments.search.SingleLoadFragment
import org.json.JSONArray
import org.json.JSONObject

/**
 * The page asks for friends of the user's choosing ({"multi": true} for several): the friends list opens to
 * pick from, and the friends picked go to the page.
 */
class FriendsSearchCommand : BaseCommand() {

    override fun handleEvent(eventData: String?) {
        val builder = SingleLoadFragment.ListFragmentBuilder().setPickMode()
        // Null data is read as an empty object, so the picker stays single-select.
        if (JSONObject(eventData ?: "{}").optBoolean("multi")) builder.setMultiSelect()
        fragment?.let { builder.launchFragmentForResult(it, REQUEST_CODE) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Results for other commands' requests also arrive here and are skipped.
        if (requestCode != REQUEST_CODE) return
        val picked = intent?.getParcelableArrayListExtra<UserProfile>("result")
        // A cancel, or an intent without a result list, is reported as user_denied.
        if (resultCode != Activity.RESULT_OK || picked == null) {
            listener?.sendEvent("VKWebAppGetFriendsFailed", VkAppsErrors.Client.USER_DENIED.toJson())
            return
        }
        val users = JSONArray()
        for (user in picked) {
            users.put(JSONObject().put("id", user.uid).put("first_name", user.firstName).put("last_name", user.lastName).put("photo_200", user.photo))
        }
        listener?.sendEvent("VKWebAppGetFriendsResult", JSONObject().put("users", users))
    }

    companion object {
        private const val REQUEST_CODE = 22
    }
}
