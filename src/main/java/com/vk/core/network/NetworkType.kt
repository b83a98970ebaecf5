/*
 * Each constant holds either the connectivity types or the telephony subtypes it matches. The type
 * constants have empty subtype arrays and the generation constants have empty type arrays, so
 * checking a value against the other kind always fails. getTypes and getMobileSubtypes split the
 * constants into those two groups, and NetworkTypeResolver searches each group in list order.
 */
package com.vk.core.network

import android.net.ConnectivityManager
import android.telephony.TelephonyManager

/**
 * Kinds of connection: by ConnectivityManager type (wifi, mobile, ethernet) and, for mobile, by
 * generation from the TelephonyManager network subtype.
 */
enum class NetworkType(private val types: IntArray, private val subtypes: IntArray) {
    WIFI(intArrayOf(ConnectivityManager.TYPE_WIFI), intArrayOf()),
    /**
     * Several mobile type constants all count as MOBILE.
     */
    MOBILE(intArrayOf(ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_MOBILE_DUN,
        ConnectivityManager.TYPE_MOBILE_HIPRI, ConnectivityManager.TYPE_MOBILE_MMS,
        ConnectivityManager.TYPE_MOBILE_SUPL), intArrayOf()),
    ETHERNET(intArrayOf(ConnectivityManager.TYPE_ETHERNET), intArrayOf()),
    MOBILE_2G(intArrayOf(), intArrayOf(TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
        TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN)),
    MOBILE_3G(intArrayOf(), intArrayOf(TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0,
        TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA,
        TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD,
        TelephonyManager.NETWORK_TYPE_HSPAP)),
    MOBILE_4G(intArrayOf(), intArrayOf(TelephonyManager.NETWORK_TYPE_LTE));

    /**
     * A linear search of the constant's array; an empty array matches nothing.
     */
    fun matchesType(type: Int): Boolean = types.contains(type)

    /**
     * NETWORK_TYPE_LTE matches only MOBILE_4G, and a subtype listed in none of the arrays matches
     * no constant.
     */
    fun matchesSubtype(subtype: Int): Boolean = subtypes.contains(subtype)

    companion object {
        @JvmStatic
        fun getTypes(): List<NetworkType> = listOf(WIFI, MOBILE, ETHERNET)

        @JvmStatic
        fun getMobileSubtypes(): List<NetworkType> = listOf(MOBILE_2G, MOBILE_3G, MOBILE_4G)
    }
}
