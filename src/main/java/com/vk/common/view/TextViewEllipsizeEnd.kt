/*
 * A TextView that cuts its text to maxLines itself and appends a suffix after the cut.
 * setTextWithSuffix stores the full text, the suffix and whether to always ellipsize, then
 * requests layout. Whenever the measured width changes, onMeasure rebuilds the displayed text and
 * applies it with setText, keeping the original spans up to the cut. fullText itself is never
 * altered, so each rebuild starts from the complete text.
 */
package com.vk.common.view

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

class TextViewEllipsizeEnd : AppCompatTextView {
    private var lastMeasuredWidth = 0
    private var fullText: CharSequence = ""
    private var ellipsisSuffix: CharSequence = ""
    private var ellipsizeAtEnd = false

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    fun setTextWithSuffix(text: CharSequence?, suffix: CharSequence?, ellipsizeAtEnd: Boolean) {
        fullText = text ?: ""
        ellipsisSuffix = suffix ?: ""
        this.ellipsizeAtEnd = ellipsizeAtEnd
        // Zeroing the cached width makes the next onMeasure rebuild even when the width is
        // unchanged.
        lastMeasuredWidth = 0
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        if (lastMeasuredWidth != width) {
            lastMeasuredWidth = width
            val fullWidth = lastMeasuredWidth
            var text = fullText
            val suffix = ellipsisSuffix
            val ellipsizeEnd = ellipsizeAtEnd
            // Turns off TextView's own ellipsizing, so only the truncation built below applies.
            ellipsize = null
            if (text.isNotEmpty()) {
                val pt = fullWidth - compoundPaddingLeft - compoundPaddingRight
                val sw = paint.measureText(suffix.toString())
                val layout = StaticLayout(text, 0, text.length, paint, pt, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
                // Start of the last line that will be shown. lineEnd then runs to the next newline
                // or the end of the text, so the piece that gets ellipsized is the rest of that
                // paragraph.
                val lineStart = layout.getLineStart(Math.min(layout.lineCount, maxLines) - 1)
                var lineEnd = lineStart
                while (lineEnd in text.indices && text[lineEnd] != '\n') {
                    lineEnd++
                }
                if (maxLines < layout.lineCount || ellipsizeEnd) {
                    val ts = TextUtils.ellipsize(
                        text.subSequence(lineStart, lineEnd), paint, (pt - sw), TextUtils.TruncateAt.END
                    )
                    // the suffix is left out only when the whole text fits without ellipsizing
                    val ellipsize = !(ts.length >= text.length - lineStart && !ellipsizeEnd && maxLines >= layout.lineCount)

                    val sb = SpannableStringBuilder()
                    sb.append(text.toString(), 0, lineStart)

                    if (!TextUtils.isEmpty(ts)) {
                        sb.append(ts.toString())
                    }

                    if (text is Spanned) {
                        val spanned = text as Spanned
                        val spans = spanned.getSpans(0, spanned.length, Any::class.java)
                        val sbLength = sb.length
                        for (span in spans) {
                            val spanStart = spanned.getSpanStart(span)
                            // Spans are copied onto the new text with their end clipped to its
                            // length; spans starting past it are dropped.
                            if (spanStart <= sbLength) {
                                val newStart = spanStart
                                val newEnd = Math.min(spanned.getSpanEnd(span), sbLength)
                                val flags = spanned.getSpanFlags(span)
                                sb.setSpan(span, newStart, newEnd, flags)
                            }
                        }
                    }

                    if (!TextUtils.isEmpty(suffix) && ellipsize) {
                        sb.append(suffix)
                    }

                    text = sb
                }
            }
            setText(text)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
