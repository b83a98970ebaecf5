/*
 * Builds the account.getAwayToken call from the given advertising id plus, when it can be read, a
 * device id. It then turns the answer's response object into an AccountSetting made of the status
 * flag and the away token.
 */
package com.vk.api.account

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.TelephonyManager
import com.htc.htc600.htc600for4pda.DeviceID
import com.vk.api.base.ApiConfig
import com.vk.api.base.ApiRequest
import com.vk.dto.account.AccountSetting
import org.json.JSONObject

@SuppressLint("MissingPermission")
class AwayTokenRequest(androidServiceId: String) : ApiRequest<AccountSetting>("account.getAwayToken") {

    init {
        putParam("android_advertising_id", androidServiceId)
        // Any failure while reaching the context or reading the device id is swallowed, so the
        // request is still sent, only without android_device_id.
        try {
            val context = ApiConfig.settings.context
            val telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            putParam("android_device_id", DeviceID.DevicecID())
        }  catch (e: Throwable) {
        }

    }

    override fun parseResponse(json: JSONObject): AccountSetting {
        // getJSONObject throws when response is missing; parseResponse(String) in ApiRequest turns
        // that into error code -2.
        val resp = json.getJSONObject("response")
        return AccountSetting(
                resp?.optBoolean("status"),
                resp?.optString("away_token")
        )
    }
}
