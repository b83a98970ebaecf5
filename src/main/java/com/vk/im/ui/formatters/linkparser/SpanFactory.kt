package com.vk.im.ui.formatters.linkparser

import com.vk.im.engine.models.Member

/**
 * The span each kind of link is marked with; null leaves the link as plain text
 */
interface SpanFactory {
    fun url(url: String): Any?

    fun email(email: String): Any?

    fun hashtag(hashtag: String): Any?

    fun cardNumber(number: String): Any?

    fun phone(number: String): Any?

    fun mention(member: Member, name: String): Any?
}
