/*
 * Keeps the device's push subscription in step with the logged-in account. The public entry points
 * hand work to the background executor. syncSubscription compares the uid, FCM token and version
 * last saved in the "push_subscriber" preferences with the current values, and fires a
 * registration command when they differ. On logout it instead deletes the FCM token, clears the
 * saved record and calls account.unregisterDevice. The shared state is that saved record plus the
 * forceSync flag.
 */
package com.vk.pushes

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.WorkerThread
import com.vk.core.concurrent.ExecutorHolder
import com.vk.core.util.AppContextHolder
import com.vk.core.util.DeviceIdProvider
import com.vk.core.util.UiThread2
import com.renrero.next.im.ImEngineHolder
import com.vk.im.engine.commands.account.RegisterDeviceForPushesCmd
import com.renrero.next.api.ApiRequest

object PushSubscriber {
    /**
     * Stays true until the first registration in this process, so the first sync re-registers even
     * when the saved record matches. It is volatile because syncs run on executor threads.
     */
    @Volatile private var forceSync = true

    /**
     * Missing keys read as uid 0, which makes the loaded record invalid.
     */
    private fun loadAuth(): AuthData {
        val prefs = AppContextHolder.context.getSharedPreferences(
            "push_subscriber",
            Context.MODE_PRIVATE
        )
        return AuthData(
            prefs.getInt("uid", 0),
            prefs.getString("token", "") ?: "",
            prefs.getInt("app_version", 0)
        )
    }

    /**
     * commit writes synchronously, so the record is stored before any following network request.
     * The annotation silences the lint warning for using commit instead of apply.
     */
    @SuppressLint("ApplySharedPref")
    private fun saveAuth(auth: AuthData){
        val prefs = AppContextHolder.context.getSharedPreferences("push_subscriber", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putInt("uid", auth.uid)
        editor.putString("token", auth.token)
        editor.putInt("app_version", auth.appVersion)
        editor.commit()
    }

    /**
     * A non-forced sync that registers only when the record changed or forceSync is still set.
     */
    fun refresh(){
        syncAsync(false)
    }

    @JvmStatic
    fun syncAsync(force: Boolean){
        ExecutorHolder.BackgroundExecutor.submit(Runnable { syncSubscription(force) })
    }

    private fun syncSubscription(force: Boolean) {
        val auth = loadAuth()

        // пользователь не авторизован: отписываем устройство, если оно было подписано
        if (!PushBridgeHolder.get().isAuthorized()) {
            // Only a device with a saved uid above zero is unregistered, using the bridge's
            // current credentials.
            if (auth.isValid) {
                unregisterDevice(PushBridgeHolder.get().getAccessToken(), PushBridgeHolder.get().getSecret())
            }
            return
        }

        // FCM token не зарегистрирован в FCM
        val fcmToken = PushBridgeHolder.get().getFcmToken()
        // Retries after 1000 ms by way of the UI thread, which posts back to the background
        // executor. This repeats with no limit until Firebase supplies a token.
        if (fcmToken.isEmpty()) {
            // токена ещё нет, пробуем ещё раз через секунду
            UiThread2.runOnUiThread({ syncAsync(force) }, 1000)
            return
        }

        // Compared by value through equals. For example, saved (42, "abc", 2734) against current
        // (42, "xyz", 2734) differs in the token, so registration fires.
        val curAuth = AuthData(PushBridgeHolder.get().getUserId(), fcmToken, 2734)
        if (forceSync || force || auth != curAuth) {
            // Cleared first, so later non-forced syncs register only when something changed.
            forceSync = false
            ImEngineHolder.getEngine().fireCommand(RegisterDeviceForPushesCmd(curAuth.token, curAuth.appVersion))
            saveAuth(curAuth)
        }
    }

    /**
     * Takes credentials from the caller rather than from the bridge.
     */
    @JvmStatic
    fun unregisterAsync(token: String, secret: String) {
        ExecutorHolder.BackgroundExecutor.submit(Runnable { unregisterDevice(token, secret) })
    }

    @WorkerThread
    private fun unregisterDevice(token: String, secret: String) {
        val oldAuth = loadAuth()
        // Does nothing when no valid record is saved, so repeated calls do not repeat the API
        // request.
        if (!oldAuth.isValid) {
            return
        }
        PushBridgeHolder.get().deleteFcmToken()
        saveAuth(emptyAuth)

        ApiRequest("account.unregisterDevice")
            .withCredentials(token, secret)
            .setBackground(true)
            .param("device_id", DeviceIdProvider.getDeviceId(AppContextHolder.context))
            .executeBlocking()
    }

    /**
     * An all-default record has uid 0 and so is invalid. Saving it marks the device as
     * unsubscribed.
     */
    private val emptyAuth = AuthData()

    /**
     * equals and hashCode are written by hand so that records compare by uid, token and
     * appVersion.
     */
    private class AuthData(val uid: Int = 0, val token: String = "", val appVersion: Int = 0){
        // Computed once at construction, which is sound because every field is immutable.
        val isValid: Boolean = uid > 0

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AuthData) return false

            if (uid != other.uid) return false
            if (token != other.token) return false
            if (appVersion != other.appVersion) return false

            return true
        }

        override fun hashCode(): Int {
            var result = uid
            result = 31 * result + (token?.hashCode() ?: 0)
            result = 31 * result + appVersion
            return result
        }

        override fun toString(): String {
            return "AuthData(uid=$uid, token=$token, appVersion=$appVersion)"
        }
    }
}
