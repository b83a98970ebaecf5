/*
 * Shows a post's text in a selectable, link-aware view. bindItem stores the text from a TextItem
 * before delegating, and bind then formats that stored text and applies emoji replacement.
 */
package com.vk.newsfeed.holders

import com.vk.dto.newsfeed.entries.NewsEntry
import android.text.TextUtils
import android.view.ViewGroup
import com.vk.emoji.EmojiManager
import com.vk.extensions.findViewNoClick
import com.vk.newsfeed.items.TextItem
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.ui.LinkedTextView
import com.renrero.next.ui.entries.AttachmentState

class TextHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(R.layout.news_item_text, parent) {
    private val textView = findViewNoClick(itemView, R.id.post_view) as LinkedTextView
    /**
     * Holds the latest TextItem text. A non-TextItem bind leaves the previous value in place.
     */
    private var pendingText: CharSequence? = null

    init {
        textView.setCanShowMessageOptions(true)
        textView.setTextIsSelectable(true)
    }

    override fun bindItem(item: AttachmentState) {
        if (item is TextItem) {
            // The text is stored before super.bindItem so that bind formats the current item's
            // text.
            pendingText = item.getText()
        }
        super.bindItem(item)
    }

    override fun bind(item: NewsEntry?) {
        // preprocess the text
        val prepared = EmojiManager.getInstance().replaceEmoji(TextFormatter.format(pendingText, 11))
        // setText is skipped when the prepared text equals the text already shown.
        if (!TextUtils.equals(prepared, textView.text)) {
            textView.text = prepared
        }
    }
}
