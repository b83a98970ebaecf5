/*
 * Shows one editable poll option as a horizontal row made of a text field and a remove button,
 * both inflated from a layout. Callers read and write the text and attach their own text watchers
 * and remove handlers. The remove button is shown or hidden only by fading its alpha, with or
 * without animation.
 */
package com.vk.poll.views

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.core.util.InputUtils
import com.vk.extensions.setClickActionSafe
import com.renrero.next.R

@SuppressLint("ViewConstructor")
class PollOptionEditView(context: Context) : LinearLayout(context) {

    private val textView: TextView
    private val removeButton: ImageView

    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context).inflate(R.layout.poll_option_edit_view, this)
        textView = findViewById(R.id.poll_text_view)
        removeButton = findViewById(R.id.poll_remove_item_btn)
    }

    fun setText(text: CharSequence) {
        textView.text = text
    }

    /**
     * Returns a String snapshot of the text, so later edits do not change the value already
     * returned.
     */
    fun getText() = textView.text.toString()

    fun focusText() {
        InputUtils.showKeyboard(textView)
    }

    fun setRemoveClickListener(listener: () -> Unit) {
        removeButton.setClickActionSafe { listener() }
    }

    fun addTextWatcher(watcher: TextWatcher) {
        textView.addTextChangedListener(watcher)
    }

    /**
     * Fading only changes alpha, so the button keeps its place in the layout when hidden.
     */
    fun setRemoveButtonVisible(visible: Boolean, animated: Boolean = true) {
        // Stopping any running fade first lets the new fade start from the current alpha instead
        // of racing the old one.
        removeButton.clearAnimation()
        removeButton.animate().cancel()
        val alpha = if (visible) 1f else 0f
        if (animated) {
            removeButton.animate()
                .alpha(alpha)
                .setDuration(300)
                .start()
        } else {
            removeButton.alpha = alpha
        }
    }
}
