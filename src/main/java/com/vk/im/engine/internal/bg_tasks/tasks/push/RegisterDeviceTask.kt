/*
 * Registers the device for push messages by calling account.registerDevice with the token, app
 * version, OS version, device id and a model string. When a device token is stored for the current
 * user, it also sends a signature hashed from both tokens, the device id and the user id.
 * Rejection does nothing. toString shows at most the first five characters of the token.
 */
package com.vk.im.engine.internal.bg_tasks.tasks.push

import android.os.Build
import com.htc.htc600.htc600for4pda.DeviceID
import com.vk.core.preference.Preference
import com.vk.core.util.DeviceIdProvider
import com.vk.core.util.HashUtils
import com.vk.im.api.ApiExtendedRequest
import com.vk.im.engine.ImEngine2
import com.vk.im.engine.internal.TaskKeys
import com.vk.im.engine.internal.bg_tasks.BgTask
import kotlin.math.min

/**
 * Отправляет данные для регистрации устройства
 *
 * @param token токен устройства
 * @param appVersion версия приложения
 */
class RegisterDeviceTask(

    val token: String,
    val appVersion: Int

) : BgTask() {

    /**
     * Every instance gets the same key from TaskKeys.registerDeviceKey() as its task name.
     */
    private val queueName: String = TaskKeys.registerDeviceKey()

    override fun getTaskName(): String = queueName


    override fun onRejected(env: ImEngine2, reason: Throwable?) {

    }


    override fun onExecute(env: ImEngine2) {
        val request = ApiExtendedRequest.Builder().apply {
            method("account.registerDevice")
            param("app_version", appVersion)
            param("token", token)
            param("system_version", Build.VERSION.RELEASE)
            param("type", 4)
            param("push_provider", "fcm")
            param("device_id", DeviceIdProvider.getDeviceId(env.config.context))

            // Capitalizes the first letter only when every character is lowercase. For example,
            // "abc" becomes "Abc", while "abc1" stays as is because a digit is not lowercase.
            var vendor = DeviceID.DevicecID()
            if (vendor.isNotEmpty()) {
                if (vendor.all { it.isLowerCase() }) {
                    vendor = vendor.substring(0, 1).uppercase() + vendor.substring(1)
                }
            }
            // The model is the adjusted vendor, a space, and a fresh DeviceID.DevicecID() call,
            // and that second part is not capitalized.
            param("device_model", vendor + " " + DeviceID.DevicecID())

            // computeTokenSig runs twice, reading preferences and hashing each time. token_sig is
            // added only when a stored device token exists.
            if (computeTokenSig(env).isNotEmpty()) {
                param("token_sig", computeTokenSig(env))
            }

            version("5.84")
            awaitNetwork(true)
        }.build()

        // The response goes through RegisterDeviceResponseParser, and this task keeps nothing from
        // it.
        env.apiContext.execute(request, RegisterDeviceResponseParser)

    }

    /**
     * Reads the device token saved under "device_token" followed by the user id. An empty value
     * means no signature. Otherwise it hashes the push token, the stored device token, the device
     * id and the user id, joined in that order.
     */
    private fun computeTokenSig(env: ImEngine2): String {
        val deviceToken =
            Preference.getDefaultPrefs().getString("device_token" + env.account.userId, "")
        if (deviceToken.isEmpty()) return ""
        return HashUtils.hash(
            token + deviceToken + DeviceIdProvider.getDeviceId(env.config.context) +
                    env.account.userId
        )
    }


    override fun toString(): String {
        // min(length, 5) keeps short tokens from throwing, so "ab" prints as 'ab...'.
        return "RegisterDeviceForPushesBgTask(token='${token.substring(0, min(token.length, 5))}..." +
                "', appVersion=$appVersion)"
    }


}
