/*
 * Adapts the app's auth, analytics, IM engine and Firebase messaging services to the ImPushBridge
 * and PushBridge interfaces as one stateless object. Each method delegates straight to those
 * services. Both authorization checks derive from getUserId, and a missing token or secret becomes
 * an empty string rather than null.
 */
package com.vk.pushes

import android.content.Context
import android.os.Build
import android.support.annotation.WorkerThread
import com.google.firebase.iid.FirebaseInstanceId
import com.vk.core.network.ServerTimeDiff
import com.vk.core.util.AppPrefs
import com.vk.core.util.NetworkState
import com.renrero.next.im.ImEngineHolder
import com.vk.im.ui.forward.ImPushBridge
import com.vk.pushes.notifications.NotificationDismisser
import com.renrero.next.auth.AuthManager
import com.renrero.next.data.Analytics

object PushDelegate : ImPushBridge, PushBridge {

    override fun cancelNotification(context: Context, id: Int) {
        NotificationDismisser.cancel(context, id)
    }

    /**
     * Builds one "push_stat" event with action "open", stamped with the server-adjusted time, and
     * sends it. The optional fields are added inside also so the builder chain stays a single
     * expression.
     */
    override fun trackPushOpened(type: String, stat: String, error: String?, toId: String) {
        Analytics.createEvent("push_stat")
            .addParam("action", "open")
            .addParam("type", type)
            .addParam("to_id", toId)
            .addParam("stat", stat)
            .addParam("ts", ServerTimeDiff.serverTime)
            .addParam("network_type", NetworkState.getNetworkTypeName())
            .addParam("stat_version", "v2")
            .also {
                // The error parameter is present only when a non-null error is passed.
                error?.let { err ->
                    it.addParam("error", err)
                }
                // Doze timestamps are attached only on API 23 (M) and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    it.addParam("doze_mode_on_ts", AppPrefs.getDozeModeOnTimestamp())
                    it.addParam("doze_mode_off_ts", AppPrefs.getDozeModeOffTimestamp())
                }
            }
            .send()

    }

    /**
     * Only a uid above zero counts as logged in, so 0 or a negative uid means no session.
     */
    override fun isAuthorized(): Boolean {
        val currentUserId = getUserId()
        return currentUserId > 0
    }

    override fun isCurrentUser(userId: Int): Boolean {
        val currentUserId = getUserId()
        return currentUserId == userId
    }

    override fun getAccessToken(): String {
        return AuthManager.getCurrent().getAccessToken() ?: ""
    }

    override fun getSecret(): String {
        return AuthManager.getCurrent().getSecret() ?: ""
    }

    override fun getUserId(): Int {
        return AuthManager.getCurrent().getUid()
    }

    override fun isImEngineActive(): Boolean {
        return ImEngineHolder.getEngine().isInitialized()
    }

    /**
     * An empty result is what PushSubscriber's syncSubscription treats as a token that is not
     * available yet.
     */
    override fun getFcmToken(): String {
        return FirebaseInstanceId.getInstance().token ?: ""
    }

    /**
     * Deleting the instance ID is a blocking Firebase call and invalidates the current token.
     */
    @WorkerThread
    override fun deleteFcmToken() {
        FirebaseInstanceId.getInstance().deleteInstanceId()
    }
}
