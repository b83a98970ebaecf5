package com.vk.im.ui.formatters.linkparser.spans

/**
 * A mention in a message's text, as written ("@id5", "@club5")
 */
class MentionSpan(val mention: String) : LinkSpan()
