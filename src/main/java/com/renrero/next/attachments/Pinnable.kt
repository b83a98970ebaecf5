package com.renrero.next.attachments

/**
 * An attachment that its owner can pin.
 */
interface Pinnable {
    fun isPinned(): Boolean
}
