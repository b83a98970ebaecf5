package com.vk.im.ui.formatters.linkparser.spans

/**
 * A web, mail or phone address
 */
class UrlSpan(val url: String) : LinkSpan()
