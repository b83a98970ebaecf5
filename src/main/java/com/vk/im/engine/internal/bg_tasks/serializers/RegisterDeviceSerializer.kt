/*
 * Stores a device-registration task as a JSON object holding its token and app version, under the
 * type key "register device", and rebuilds the task from that JSON.
 */
package com.vk.im.engine.internal.bg_tasks.serializers

import com.vk.im.engine.internal.bg_tasks.BgTask
import com.vk.im.engine.internal.bg_tasks.BgTaskSerializer
import com.vk.im.engine.internal.bg_tasks.tasks.push.RegisterDeviceTask
import org.json.JSONException
import org.json.JSONObject

class RegisterDeviceSerializer :
    BgTaskSerializer<RegisterDeviceTask>(RegisterDeviceTask::class.java, "register device") {

    /**
     * Both keys must be present. A missing token, or a version that is absent or not an integer,
     * makes getString or getInt throw JSONException.
     */
    @Throws(JSONException::class)
    override fun doDeserialize(string: String): RegisterDeviceTask {
        val json = JSONObject(string)

        val token = json.getString("token")
        val appVersion = json.getInt("version")

        return RegisterDeviceTask(token, appVersion)
    }

    @Throws(JSONException::class)
    override fun doSerialize(task: RegisterDeviceTask): String {
        val registerDevice = task as RegisterDeviceTask

        val json = JSONObject()

        json.put("token", registerDevice.token)
        json.put("version", registerDevice.appVersion)

        return json.toString()
    }

}
