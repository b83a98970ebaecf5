/*
 * Reports the device's current network, audio and power state from system services fetched anew
 * through the application context on every access. The network queries read the active NetworkInfo
 * and map its type and subtype to names or NetworkType values through NetworkType and
 * NetworkTypeResolver. getSignalStrength combines these: it picks Wi-Fi, mobile or Ethernet by
 * network type and returns a level from -1 to 4.
 */
package com.vk.core.util

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.support.annotation.IntRange
import android.support.annotation.RequiresPermission
import android.support.v4.util.ArrayMap
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import com.vk.core.network.NetworkType
import com.vk.core.network.NetworkTypeResolver

@SuppressLint("MissingPermission")
object NetworkState {

    private val connectivityManager: ConnectivityManager
        @TargetApi(Build.VERSION_CODES.BASE)
        get() = (appContext.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager)

    private val audioManager: AudioManager
        @TargetApi(Build.VERSION_CODES.BASE)
        get() = (appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager)


    private val telephonyManager: TelephonyManager
        get() = appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    private val appContext: Context
        get() = AppContextHolder.context

    val isMusicActive: Boolean
        get() = audioManager.isMusicActive


    /**
     * API levels 1 to 22 use AudioManager.isWiredHeadsetOn; later levels look for an output device
     * of type TYPE_WIRED_HEADSET.
     */
    val isWiredHeadsetOn: Boolean
        get() = if (Build.VERSION_CODES.BASE <= Build.VERSION.SDK_INT && Build.VERSION_CODES.LOLLIPOP_MR1 >= Build.VERSION.SDK_INT) {
            audioManager.isWiredHeadsetOn
        } else {
            audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
                .filter { it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET }
                .any()
        }

    val isDeviceIdle: Boolean
        get() {
            // Idle mode is only queried from API 23 on; older levels report false.
            return if (Build.VERSION_CODES.BASE <= Build.VERSION.SDK_INT && Build.VERSION_CODES.LOLLIPOP_MR1 >= Build.VERSION.SDK_INT) {
                false
            } else {
                (appContext.getSystemService(Context.POWER_SERVICE) as PowerManager).isDeviceIdleMode
            }
        }

    @RequiresPermission(allOf = [Manifest.permission.ACCESS_NETWORK_STATE])
    fun getNetworkTypeName(): String {
        // Uses the first NetworkType from getTypes whose matchesType accepts the active type,
        // lowercased; with no match the numeric type is returned, "-1" when there is no active
        // network.
        val type = NetworkType.getTypes().find { it.matchesType(getNetworkType()) }

        return type?.toString()?.lowercase() ?: getNetworkType().toString()
    }

    @RequiresPermission(allOf = [Manifest.permission.ACCESS_NETWORK_STATE])
    fun getMobileNetworkTypeName(): String {
        // Empty string unless the active network matches MOBILE; otherwise the subtype is named
        // the way getNetworkTypeName names the type.
        if (!NetworkType.MOBILE.matchesType(getNetworkType())) {
            return ""
        }

        val subtype = getNetworkSubtype()
        val type = NetworkType.getMobileSubtypes().find { it.matchesSubtype(subtype) }

        return type?.toString()?.lowercase() ?: getNetworkSubtype().toString()
    }

    @RequiresPermission(allOf = [Manifest.permission.ACCESS_NETWORK_STATE])
    fun getNetworkType(): Int {
        // -1 when there is no active network.
        return connectivityManager.activeNetworkInfo?.type ?: -1
    }

    @RequiresPermission(allOf = [Manifest.permission.ACCESS_NETWORK_STATE])
    fun getNetworkSubtype(): Int {
        return connectivityManager.activeNetworkInfo?.subtype ?: -1
    }

    val isConnected: Boolean
        get() = connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false

    val isWifi: Boolean
        get() = getNetworkType() == ConnectivityManager.TYPE_WIFI

    val isConnectionFast: Boolean
        get() = NetworkTypeResolver.isFast(getNetworkType(), getNetworkSubtype())

    val activeNetworkInfo: NetworkInfo?
        get() = connectivityManager.activeNetworkInfo

    val simCountryCode: String
        get() = telephonyManager.simCountryIso.uppercase()

    /**
     * -1 means a needed permission is missing; otherwise 0 to 4, with 0 also used when no reading
     * is available.
     */
    @IntRange(from = -1, to = 4)
    @RequiresPermission(
        allOf = [Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE]
    )
    fun getSignalStrength(): Int {
        return if (isWifi) {
            if (ContextUtils.hasPermission(AppContextHolder.context, Manifest.permission.ACCESS_WIFI_STATE)) {
                val wifiManager =
                    appContext.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                // calculateSignalLevel with 5 levels maps the RSSI to 0..4; no connection info
                // gives 0.
                wifiManager.connectionInfo?.let { WifiManager.calculateSignalLevel(it.rssi, 5) } ?: 0
            } else -1
        } else {
            when (getNetworkType()) {
                ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_MOBILE_DUN,
                ConnectivityManager.TYPE_MOBILE_HIPRI,
                ConnectivityManager.TYPE_MOBILE_MMS,
                ConnectivityManager.TYPE_MOBILE_SUPL -> {
                    val subtype = getNetworkSubtype()
                    // This return leaves the whole function, not just the when branch.
                    if (!ContextUtils.hasPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        return -1
                    }
                    // Only cells the device is registered on count; a null or empty list or an
                    // unresolved subtype ends in 0 below.
                    val cellInfoList = telephonyManager.allCellInfo?.filter { it.isRegistered }
                    val type = NetworkTypeResolver.resolve(subtype)
                    if (type == null || cellInfoList == null || cellInfoList.isEmpty()) {
                        return 0
                    }
                    val map: ArrayMap<NetworkType, Int> = ArrayMap()
                    // Each cell kind fills the slot of its generation, so CDMA and WCDMA share
                    // MOBILE_3G and a later cell of the same generation overwrites an earlier one.
                    cellInfoList.forEach {
                        when (it) {
                            is CellInfoGsm -> map[NetworkType.MOBILE_2G] = it.cellSignalStrength.level
                            is CellInfoCdma -> map[NetworkType.MOBILE_3G] = it.cellSignalStrength.level
                            is CellInfoWcdma -> map[NetworkType.MOBILE_3G] = it.cellSignalStrength.level
                            is CellInfoLte -> map[NetworkType.MOBILE_4G] = it.cellSignalStrength.level
                        }
                    }
                    // Prefers the generation resolved from the subtype; e.g. with a registered GSM
                    // cell at level 2, an LTE cell at level 3 and a type of MOBILE_4G the result
                    // is 3, while with MOBILE_3G, absent here, it falls back to whichever entry
                    // the map yields first.
                    map[type] ?: map.values.firstOrNull() ?: 0
                }
                // Ethernet always counts as full strength; any other type gives 0.
                ConnectivityManager.TYPE_ETHERNET -> 4
                else -> 0
            }
        }
    }
}
