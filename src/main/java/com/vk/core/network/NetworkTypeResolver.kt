package com.vk.core.network

/**
 * Tells a connection's generation and whether it is fast: wifi, ethernet and 3G or 4G mobile are.
 */
object NetworkTypeResolver {

    @JvmStatic
    fun resolve(subtype: Int): NetworkType? = NetworkType.getMobileSubtypes().find { it.matchesSubtype(subtype) }

    @JvmStatic
    fun isFast(type: Int, subtype: Int): Boolean = when {
        NetworkType.WIFI.matchesType(type) || NetworkType.ETHERNET.matchesType(type) -> true
        NetworkType.MOBILE.matchesType(type) -> resolve(subtype).let { it == NetworkType.MOBILE_3G || it == NetworkType.MOBILE_4G }
        else -> false
    }
}
