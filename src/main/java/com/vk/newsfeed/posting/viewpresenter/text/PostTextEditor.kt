/*
 * Wraps the posting screen's SelectionChangeEditText as the text view half of a presenter pair. It
 * forwards text changes, selection changes, layout clicks and attach/detach events to the
 * TextPresenter, and applies the text, size, typeface, focus and insertions the presenter asks
 * for. setPresenter must be called before bindViews, which finds the editor, scroll view and
 * clipboard in the inflated layout and then tells the presenter it is attached. release tells the
 * presenter it is detached and drops those references, after which the safe calls make most
 * methods do nothing. Taps on the editor go through a gesture detector that raises the keyboard.
 */
package com.vk.newsfeed.posting.viewpresenter.text

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.support.v4.widget.NestedScrollView
import android.text.Editable
import android.text.TextWatcher
import android.view.GestureDetector
import android.view.View
import android.widget.EditText
import com.vk.common.view.SelectionChangeEditText
import com.vk.core.util.InputUtils
import com.vk.newsfeed.posting.PostingContract
import com.renrero.next.R
import com.renrero.next.utils.L

class PostTextEditor : PostingContract.TextView, View.OnClickListener {

    private var presenter: PostingContract.TextPresenter? = null
    private var textEditor: SelectionChangeEditText? = null
    private var scrollView: NestedScrollView? = null
    private var clipboardManager: ClipboardManager? = null

    /**
     * Lazy, so the detector is built on the first touch, when bindViews has already set textEditor
     * and its context is available.
     */
    private val postTextGestureDetector by lazy { GestureDetector(textEditor?.context, PostTextGestureListener()) }

    /**
     * Valid only between bindViews and release; outside that window textEditor is null and this
     * throws.
     */
    override fun getEditText(): EditText = textEditor!!

    /**
     * Returns an empty string when no editor is bound, for example before bindViews or after
     * release.
     */
    override fun getText(): String = textEditor?.text?.toString() ?: ""

    override fun setText(text: String) {
        textEditor?.setText(text)
    }

    override fun setTextSize(textSize: Float) {
        try {
            // Any exception from applying the size is logged through L.d and swallowed, so the
            // caller never sees it.
            textEditor?.textSize = textSize.toFloat()
        } catch (e: Exception) {
            L.d(e)
        }
    }

    override fun setTypeface(typeface: Typeface) {
        textEditor?.typeface = typeface
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun bindViews(view: View) {

        val editText: SelectionChangeEditText = view.findViewById(R.id.posting_edit_text)
        // textWatcher is declared further down, but property initializers run in the constructor,
        // so it is ready by the time bindViews runs.
        editText.addTextChangedListener(textWatcher)
        // setPresenter must run before bindViews, or this throws.
        editText.setSelectionChangeListener(presenter!!)

        // The detector's return value decides whether the touch counts as consumed. The tap
        // callback returns false, so taps still reach the EditText's own handling.
        editText.setOnTouchListener { _, event ->
            postTextGestureDetector.onTouchEvent(event)
        }
        // Losing focus puts the cursor at the end of the text
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val length = editText.text?.length ?: 0
                editText.setSelection(length, length)
            }
        }
        // Assigned only after every listener is attached, so a non-null textEditor always means a
        // fully wired editor.
        textEditor = editText

        scrollView = view.findViewById(R.id.posting_scroll_content)
        clipboardManager = view.context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager

        view.findViewById<View>(R.id.posting_linear_layout).setOnClickListener(this)
        // Called last, so onViewAttached can already call back into getEditText and the other
        // methods.
        presenter?.onViewAttached()
    }

    override fun insertText(text: String, position: Int) {
        // -1 means inserting at the cursor
        var pos = if (position == -1) {
            // selectionStart is -1 when the editor has no cursor, and an unbound editor gives 0.
            textEditor?.selectionStart ?: 0
        } else {
            position
        }

        // Catches a -1 from selectionStart. For example, position -1 with selectionStart -1
        // inserts at 0; other positions go to insert unchanged.
        if (pos == -1) {
            pos = 0
        }
        textEditor?.text?.insert(pos, text)
    }

    override fun release() {
        // The presenter is notified while the views still exist, so it can read the text before
        // they are dropped.
        presenter?.onViewDetached()

        clipboardManager = null
        scrollView = null
        textEditor = null
    }

    /**
     * Null when the clipboard service was not found or there is no primary clip.
     */
    override fun getClipData(): ClipData? = clipboardManager?.primaryClip

    fun getPresenter(): PostingContract.TextPresenter? = presenter

    override fun moveCursorToEnd() {
        val length = textEditor?.text?.length ?: 0
        // An empty or unbound editor has no position to move to.
        if (length == 0) return

        textEditor?.setSelection(length)
    }

    fun setPresenter(postingTextPresenter: PostingContract.TextPresenter?) {
        this.presenter = postingTextPresenter
    }

    override fun requestFocus() {
        textEditor?.requestFocus()
    }

    override fun clearFocus() {
        textEditor?.clearFocus()
    }

    override fun showKeyboard() {
        InputUtils.showKeyboard(textEditor)
    }

    override fun onClick(v: View?) {
        // Only the wrapper layout registers this listener in bindViews.
        if (v?.id == R.id.posting_linear_layout) {
            presenter?.onLayoutClick()
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            presenter?.afterTextChanged(s)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            presenter?.beforeTextChanged(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            presenter?.onTextChanged(s, start, before, count)
        }
    }

    /**
     * A tap on the text brings the keyboard up; the event goes on to the editor (false).
     */
    private inner class PostTextGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: android.view.MotionEvent?): Boolean {
            showKeyboard()
            return false
        }
    }
}
