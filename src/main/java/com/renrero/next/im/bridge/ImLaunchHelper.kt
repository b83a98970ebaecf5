/*
 * Routes messenger navigation into the host app: it picks the activity for chat and dialog
 * intents, builds a themed context with the user's font scale, and starts calls. While
 * ImSessionManager reports a pending restore, chat and dialog intents go to the messenger
 * component with an explicit action and animation turned off, whatever the other arguments say.
 */
package com.renrero.next.im.bridge

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.ContextThemeWrapper
import com.vk.core.preference.Preference
import com.vk.im.ui.forward.ActivityBridge
import com.vk.voip.VoipViewModel
import com.vk.stories.CreateStoryActivity
import com.renrero.next.fragments.messages.chat.ChatActivity
import com.renrero.next.im.bridge.contentprovider.ImSessionManager
import com.renrero.next.live.api.requests.UsersGetRequest
import com.renrero.next.utils.ScaleUtils

object ImLaunchHelper : ActivityBridge {

    /**
     * Without a pending restore, ChatActivity is chosen only when animation is requested and no
     * CreateStoryActivity is open; otherwise the intent is returned unchanged.
     */
    override fun prepareChatIntent(intent: Intent, hostContext: Context, requestAnimation: Boolean): Intent {
        if (ImSessionManager.isRestorePending()) {
            intent.putExtra("no_animation", true)
            intent.action = "com.vk.im.ACTION_CHAT"
            return intent.setComponent(ActivityBridge.Components.messengerComponentName)
        }
        return if (requestAnimation && CreateStoryActivity.openCount == 0) {
            val chatActivity = ComponentName(hostContext, ChatActivity::class.java)
            intent.setComponent(chatActivity)
        } else {
            intent
        }
    }

    /**
     * Copies the host configuration so the override leaves the host's resources alone. The scale
     * comes from the "fontSize" preference, default "0", parsed by ScaleUtils.
     * applyOverrideConfiguration must run before the wrapper's resources are first used, hence
     * right after construction.
     */
    override fun wrapContext(hostContext: Context, themeId: Int): Context {
        val configuration = Configuration(hostContext.resources.configuration)
        val string = Preference.getDefaultPrefs().getString("fontSize", "0")
        configuration.fontScale = ScaleUtils.parseScale(string)
        val context = ContextThemeWrapper(hostContext, themeId)
        context.applyOverrideConfiguration(configuration)
        return context
    }

    /** Loads the user (name and photo for the calls screen), then calls them. */
    override fun startCall(context: Context, userId: Int, source: String, video: Boolean) {
        // Only the first returned user is called; an empty result starts no call, and request
        // errors go to an empty handler.
        UsersGetRequest(intArrayOf(userId), arrayOf("photo_100")).observe()
                .subscribe({ users -> users.firstOrNull()?.let { VoipViewModel.startCall(it, source, video) } }, { })
    }

    /**
     * Without a pending restore the intent passes through unchanged.
     */
    override fun prepareDialogsIntent(intent: Intent): Intent {
        if (ImSessionManager.isRestorePending()) {
            intent.putExtra("no_animation", true)
            intent.action = "com.vk.im.ACTION_DIALOGS"
            return intent.setComponent(ActivityBridge.Components.messengerComponentName)
        }
        return intent
    }
}
