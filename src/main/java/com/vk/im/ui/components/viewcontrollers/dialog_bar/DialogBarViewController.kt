/*
 * Inflates the dialog bar's layout once and wires its hide, close, button and link taps to a
 * DialogBarViewCallbacks that is set later through setCallbacks. Until that call, and after
 * release, taps reach no one. The owner drives the bar through showLoading, showError and showBar,
 * which switch between the progress row and the content. The invoke and hide progress calls toggle
 * that same progress view. The shown flag lasts as long as the controller, so onShown fires once
 * however many bars follow.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_bar

import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renrero.next.R
import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.ui.components.common.CommonUiUtils
import com.vk.im.ui.formatters.linkparser.LinkFormatter
import com.vk.im.ui.formatters.linkparser.spans.UrlSpan
import com.vk.im.ui.views.ConversationBarButtonsView
import com.vk.im.ui.views.span.HashtagSpanCallback
import com.vk.im.ui.views.span.MentionSpanCallback
import com.vk.im.ui.views.span.SpanLinkMovementMethod

/**
 * The dialog bar's view: its text (a web link is told to the callbacks, other links go to the
 * span callbacks), its buttons, a hide button, and a progress row whose cancel closes it.
 */
class DialogBarViewController(inflater: LayoutInflater, parent: ViewGroup) {

    val rootView: View = inflater.inflate(R.layout.vkim_dialog_bar, parent, false)
    private val content: View = rootView.findViewById(R.id.vkim_dialog_bar_content)
    private val text: TextView = rootView.findViewById(R.id.vkim_dialog_bar_text)
    private val buttons: ConversationBarButtonsView = rootView.findViewById(R.id.vkim_dialog_bar_buttons)
    private val progress: View = rootView.findViewById(R.id.vkim_dialog_bar_progress)
    private val formatter = LinkFormatter()
    private var callbacks: DialogBarViewCallbacks? = null
    private var mentionCallback: MentionSpanCallback? = null
    private var hashtagCallback: HashtagSpanCallback? = null
    private var shown = false

    init {
        rootView.findViewById<View>(R.id.vkim_dialog_bar_hide).setOnClickListener { callbacks?.onHideClick() }
        rootView.findViewById<View>(R.id.vkim_dialog_bar_close).setOnClickListener {
            // The progress row is hidden before the callbacks hear of the cancel. A callback that
            // shows progress again, through showInvokeProgress say, therefore has the last word.
            showProgress(false)
            callbacks?.onCloseClick()
        }
        buttons.onButtonClickListener = { callbacks?.onButtonClick(it.id) }
        // A tap on a UrlSpan hands its url to onLinkClick, and a tap on any other span goes to
        // mentionCallback. Every long tap goes to hashtagCallback, whatever the span. Both
        // callbacks are read when the tap happens, so setting them after construction still takes
        // effect.
        text.movementMethod = SpanLinkMovementMethod(text).apply {
            setClickListener(object : MentionSpanCallback {
                override fun onClick(view: View, span: ClickableSpan) {
                    if (span is UrlSpan) callbacks?.onLinkClick(span.url) else mentionCallback?.onClick(view, span)
                }
            })
            setLongClickListener(object : HashtagSpanCallback {
                override fun onClick(view: View, span: ClickableSpan) {
                    hashtagCallback?.onClick(view, span)
                }
            })
        }
    }

    fun setCallbacks(callbacks: DialogBarViewCallbacks?) {
        this.callbacks = callbacks
    }

    fun setMentionCallback(callback: MentionSpanCallback?) {
        mentionCallback = callback
    }

    fun setHashtagCallback(callback: HashtagSpanCallback?) {
        hashtagCallback = callback
    }

    fun showLoading() {
        // Only the content is hidden, so the old text and buttons come back unchanged if the
        // progress is hidden without a new bar.
        content.visibility = View.GONE
        showProgress(true)
    }

    fun showError(e: Throwable) {
        showProgress(false)
        content.visibility = View.VISIBLE
        // The error's text takes the place of the bar text, and the buttons list is emptied, so no
        // old bar's buttons remain next to the error.
        text.text = CommonUiUtils.getErrorText(e)
        buttons.buttons = emptyList()
    }

    /**
     * The first bar shown tells the callbacks it came into sight
     */
    fun showBar(bar: ConversationBar) {
        showProgress(false)
        content.visibility = View.VISIBLE
        // LinkFormatter turns the bar's text into spans, which the movement method set up in init
        // makes tappable.
        text.text = formatter.parse(bar.text)
        buttons.buttons = bar.buttons
        // Nothing resets this flag, not even release, so a reused controller never reports onShown
        // again.
        if (!shown) {
            shown = true
            callbacks?.onShown()
        }
    }

    /**
     * All four progress calls toggle the one view that showLoading also uses, so hiding the invoke
     * progress also hides a hide progress or a loading state.
     */
    fun showInvokeProgress() = showProgress(true)

    fun hideInvokeProgress() = showProgress(false)

    fun showHideProgress() = showProgress(true)

    fun hideHideProgress() = showProgress(false)

    fun showErrorToast(e: Throwable) = CommonUiUtils.showError(e)

    private fun showProgress(visible: Boolean) {
        progress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Only the buttons' listener and the bar callbacks are dropped; the mention and hashtag
     * callbacks stay set.
     */
    fun release() {
        buttons.onButtonClickListener = null
        callbacks = null
    }
}
