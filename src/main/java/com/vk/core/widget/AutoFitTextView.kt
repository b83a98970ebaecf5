/*
 * Single-line TextView that scales its text down to fit its width, within the minTextSize and
 * maxTextSize attributes. It skips drawing entirely when the size needed to fit is below the
 * minimum. setText resets the size to the maximum and forces a new layout. onLayout then measures
 * the first line and shrinks the size by the ratio of free width to the content's width at maximum
 * size.
 */
package com.vk.core.widget

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import com.renrero.next.R

class AutoFitTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : TextView(context, attrs, defStyleAttr) {

    private var minTextSize: Int
    private var maxTextSize: Int
    private var tooSmall = false

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.AutoFitTextView)
        minTextSize = array.getDimensionPixelSize(R.styleable.AutoFitTextView_minTextSize, textSize.toInt())
        maxTextSize = array.getDimensionPixelSize(R.styleable.AutoFitTextView_maxTextSize, textSize.toInt())
        array.recycle()

        setSingleLine(true)
        maxLines = 1
    }

    override fun onDraw(canvas: Canvas) {
        if (tooSmall) {
            return
        }
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (minTextSize == 0 || maxTextSize == 0 || measuredWidth == 0) {
            return
        }

        val textWidth = measuredWidth - paddingLeft - paddingRight
        val contentWidth = layout.getLineWidth(0)
        // For example, with free width 100, a content width of 150 at the current size 20, and a
        // maximum of 30: the content at maximum would be 225 wide, so the ratio is 100/225 ≈ 0.44
        // and the size becomes about 13.3. The cap at 1 keeps the size from growing past the
        // maximum.
        val scaleRatio = Math.min(textWidth / (contentWidth * maxTextSize / textSize), 1f)
        val minTs = maxTextSize * scaleRatio
        // Text that would have to shrink below the minimum size is not drawn at all
        if (minTs < minTextSize) {
            tooSmall = true
        } else {
            tooSmall = false
            setTextSize(TypedValue.COMPLEX_UNIT_PX, minTs)
        }

        invalidate()
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        if (maxTextSize != 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize.toFloat())
        }
        forceLayout()
    }
}
