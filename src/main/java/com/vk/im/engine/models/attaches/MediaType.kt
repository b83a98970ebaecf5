package com.vk.im.engine.models.attaches

/**
 * A kind of attachment that a dialog's attachment history lists, by its API name
 */
enum class MediaType(val apiName: String) {
    PHOTO("photo"),
    VIDEO("video"),
    AUDIO("audio"),
    DOC("doc"),
    LINK("link")
}
