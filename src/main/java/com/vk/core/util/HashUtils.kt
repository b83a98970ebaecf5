package com.vk.core.util

import java.security.MessageDigest

/**
 * Signatures of request data: the MD5 of the text, in lowercase hex
 */
object HashUtils {
    @JvmStatic
    fun hash(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
