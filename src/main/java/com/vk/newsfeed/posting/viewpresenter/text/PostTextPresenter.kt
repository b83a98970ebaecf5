package com.vk.newsfeed.posting.viewpresenter.text

import android.text.Editable
import com.vk.core.util.InputUtils
import com.vk.newsfeed.posting.PostingContract
import com.vk.newsfeed.posting.PostingHost

/**
 * The post's text: read and written for the host, and each edit tells the header whether the post
 * may go out (it has text).
 */
class PostTextPresenter(private val host: PostingHost, private val textView: PostingContract.TextView) : PostingContract.TextPresenter {

    fun getText(): String = textView.text

    fun setText(text: String) = textView.setText(text)

    fun moveCursorToEnd() = textView.moveCursorToEnd()

    fun showKeyboard() = textView.showKeyboard()

    fun hideKeyboard() = InputUtils.hideKeyboard(textView.editText)

    /** Asks to insert at the cursor. */
    fun insertText(text: String) = textView.insertText(text, -1)

    override fun onViewAttached() {
        textView.requestFocus()
    }

    override fun onViewDetached() {}

    override fun onLayoutClick() {
        textView.requestFocus()
        textView.moveCursorToEnd()
        textView.showKeyboard()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        host.picker?.setLoading(!s.isNullOrBlank() || host.attachments.isNotEmpty())
    }

    override fun onSelectionChanged(start: Int, end: Int) {}
}
