package com.vk.im.ui.formatters.linkparser

/**
 * The kinds of link a formatter marks
 */
enum class LinkType {
    MENTION, EMAIL, URL, HASHTAG, NUMBERS, PHONE
}
