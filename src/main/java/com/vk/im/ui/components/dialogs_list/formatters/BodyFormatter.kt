package com.vk.im.ui.components.dialogs_list.formatters

/**
 * Between a message's body as the API holds it and as the write bar shows it. Mentions are put in
 * the text in their API form ("[id1|Anna]", MentionFormatter), so the two are the same text.
 */
object BodyFormatter {
    @JvmStatic
    fun toRaw(text: CharSequence?): String = text?.toString() ?: ""

    @JvmStatic
    fun fromRaw(raw: String?): CharSequence = raw ?: ""
}
