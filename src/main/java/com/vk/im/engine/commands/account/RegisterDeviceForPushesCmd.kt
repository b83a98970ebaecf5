/*
 * Registers the device for push notifications by cancelling every queued registration task and
 * then submitting a new one with the token and app version. Because of that order, repeated
 * commands leave one pending registration instead of piling up several. Equality and hashing use
 * both fields.
 */
package com.vk.im.engine.commands.account

import com.vk.im.engine.ImEngine2
import com.vk.im.engine.commands.Command
import com.vk.im.engine.internal.bg_tasks.BgTask
import com.vk.im.engine.internal.bg_tasks.BgTaskFilter
import com.vk.im.engine.internal.bg_tasks.tasks.push.RegisterDeviceTask

class RegisterDeviceForPushesCmd(private val token: String, private val appVersion: Int) : Command<Unit>() {

    override fun execute(env: ImEngine2) {
        env.bgTaskManager.cancel(RegisterDeviceTaskListener)
        env.bgTaskManager.submit(this, RegisterDeviceTask(token, appVersion))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RegisterDeviceForPushesCmd

        if (token != other.token) return false
        if (appVersion != other.appVersion) return false

        return true
    }

    override fun hashCode(): Int {
        var result = token.hashCode()
        result = 31 * result + appVersion
        return result
    }

    override fun toString(): String {
        // Shows at most the first five token characters. For example, "abcdefgh" prints as
        // "abcde...", while a three-character token prints in full.
        return "RegisterDeviceForPushesCmd(token='${token.substring(0, token.length.coerceAtMost(5))}...', appVersion=$appVersion)"
    }

    // matches already queued device registration tasks
    private object RegisterDeviceTaskListener : BgTaskFilter {
        override fun accept(task: BgTask): Boolean = task is RegisterDeviceTask
    }

}
