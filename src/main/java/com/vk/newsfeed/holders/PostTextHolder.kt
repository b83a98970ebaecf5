/*
 * Renders a post's body text in a linked text view. bindItem takes display options from a
 * ButtonItem state, or resets them, before the base binding runs bind. bind formats the text,
 * attaches the stored click listener to the first link span, and picks a large light style or a
 * regular style.
 */
package com.vk.newsfeed.holders

import android.text.Spannable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.vk.core.ui.Font
import com.vk.dto.newsfeed.entries.Post
import com.vk.emoji.EmojiManager
import com.vk.extensions.DimenExtensions
import com.vk.extensions.findViewNoClick
import com.vk.newsfeed.controllers.NewsfeedCache
import com.vk.newsfeed.items.ButtonItem
import com.renrero.next.LinkSpan
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.ui.LinkedTextView
import com.renrero.next.ui.entries.AttachmentState

class PostTextHolder(group: ViewGroup) : NewsEntryHolder<Post>(R.layout.news_item_text, group) {

    companion object;

    private val textView: LinkedTextView
    private var lastText: CharSequence? = null
    private var linkifyEnabled: Boolean = true
    private var textSelectable: Boolean = false
    private var clickListener: View.OnClickListener? = null

    init {
        textView = itemView.findViewNoClick<LinkedTextView>(R.id.post_view)
        textView.setCanShowMessageOptions(true)
    }

    /**
     * The ButtonItem settings are stored before super.bindItem because super ends by calling
     * bindEntry, which runs bind with them. For other states, these fields go back to their
     * defaults.
     */
    override fun bindItem(state: AttachmentState) {
        if (state is ButtonItem) {
            textSelectable = state.isHighlighted
            linkifyEnabled = state.isVisible
            clickListener = state.clickListener
        } else {
            textSelectable = false
            linkifyEnabled = true
            clickListener = null
        }
        super.bindItem(state)
    }

    override fun bind(item: Post) {
        val post = item
        // When linkify is on, the formatted text goes through a second format call with true.
        // Otherwise only the first pass is used.
        val text = if (linkifyEnabled) {
            TextFormatter.format(TextFormatter.format(post.text, 11, postInteract, post.hasLinks()), true)
        } else {
            TextFormatter.format(post.text, 11, postInteract, post.hasLinks())
        }

        val textToShow = EmojiManager.getInstance().replaceEmoji(text)
        if (textToShow is Spannable) {
            val spans: Array<LinkSpan> = textToShow.getSpans(0, textToShow.length, LinkSpan::class.java)
            val span = if (spans.isEmpty()) null else spans[0]
            // Only the first LinkSpan gets the listener. For a non-ButtonItem state, the listener
            // is null.
            span?.setOnClickListener(clickListener)
        }
        // The text is set only when the shown text or the raw post text changed, so a rebind with
        // the same post leaves the view's text as it is. lastText tracks the raw text.
        if (!TextUtils.equals(textToShow, textView.text) || !TextUtils.equals(lastText, post.text)) {
            lastText = post.text
            textView.text = textToShow
        }
        textView.setTextIsSelectable(textSelectable)
        // The large style needs isLarge and formatted text whose characters match the raw text, so
        // any change to the characters falls back to regular. With a size offset of 2, the sizes
        // are 24dp and 17dp.
        if (post.isLarge && TextUtils.equals(post.text, textToShow)) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (22 + NewsfeedCache.getTextSizeOffset()).toFloat())
            textView.setLineSpacing(DimenExtensions.dpToPx(resources, 2f).toFloat(), 1f)
            textView.typeface = Font.Light.typeface
        } else {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (15 + NewsfeedCache.getTextSizeOffset()).toFloat())
            textView.setLineSpacing(DimenExtensions.dpToPx(resources, 4f).toFloat(), 1f)
            textView.typeface = Font.Regular.typeface
        }
    }
}
