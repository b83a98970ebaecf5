package com.vk.im.engine.models.attaches

/**
 * An attach that may have a light (AMP) version of its page
 */
interface AttachWithAmp : Attach {
    val ampUrl: String?
}
