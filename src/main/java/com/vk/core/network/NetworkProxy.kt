package com.vk.core.network

/**
 * The network's proxy, turned on or off: why it changed, as the proxy events report it.
 */
class NetworkProxy {
    enum class Reason {
        PROXY_NO_NEEDED,
        PROXY_NOT_SUPPORTED,
        PROXY_DISABLED_SERVER,
        PROXY_DISABLED_SERVER_ERROR,
        PROXY_DISABLED_USER,
        PROXY_ENABLED_SERVER,
        PROXY_ENABLED_FOR_SERVER
    }
}
