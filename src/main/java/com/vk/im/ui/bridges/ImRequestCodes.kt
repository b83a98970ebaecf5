package com.vk.im.ui.bridges

/**
 * The request codes of the screens the IM screens open for a result.
 */
object ImRequestCodes {
    /**
     * The dialog picker that messages are forwarded with.
     */
    @JvmStatic
    fun getForwardRequestCode() = 201
}
