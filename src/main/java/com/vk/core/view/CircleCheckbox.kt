/*
 * A checkbox whose button is a GalleryCheckDrawable circle that shows the checkbox's text inside
 * it rather than beside it. Styled attributes set the circle colour, text colour and text size,
 * and the circle's bounds follow the padded measured size. Animation starts off, is turned on by a
 * click and turned off again 200 ms after any checked-state change, so state changes that don't
 * follow a click don't animate.
 */
package com.vk.core.view

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatCheckBox
import android.util.AttributeSet
import android.widget.TextView
import com.vk.core.checkbox.GalleryCheckDrawable
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.renrero.next.R

class CircleCheckbox : AppCompatCheckBox {
    /**
     * Nullable and reached through safe calls because the superclass constructor can call setText
     * or setTextColor before this field is assigned.
     */
    private val circleDrawable: GalleryCheckDrawable?

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CircleCheckbox)
        // Accent colour, black and 15 dp are defaults that the styled attributes below can
        // override.
        var circleColor = ContextUtils.getThemedColor(context, R.attr.colorAccent)
        var textColor = Color.BLACK
        var textSize = Screen.dp(15)
        run {
            circleColor = a.getColor(R.styleable.CircleCheckbox_backgroundColor, circleColor)
            textColor = a.getColor(R.styleable.CircleCheckbox_textColor, textColor)
            textSize = a.getDimensionPixelSize(R.styleable.CircleCheckbox_textSize, textSize)
        }
        // The typed array must be recycled after the last read.
        a.recycle()
        circleDrawable = GalleryCheckDrawable(context, circleColor).apply {
            setTextColor(textColor)
            setTextSize2(textSize.toFloat())
            setAnimationEnabled(false)
        }
        buttonDrawable = circleDrawable
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Bounds sit inside the padding, e.g. a 48 px view with 8 px padding draws from 8 to 40.
        circleDrawable?.run { setBounds(paddingLeft, paddingTop, measuredWidth - paddingRight, measuredHeight - paddingBottom) }
    }

    override fun performClick(): Boolean {
        circleDrawable?.setAnimationEnabled(true)
        return super.performClick()
    }

    fun setAccentColor(color: Int) {
        circleDrawable?.setCircleColor(color)
    }

    fun setCheckText(text: String) {
        circleDrawable?.setText(text)
    }

    override fun setChecked(checked: Boolean) {
        // Only a real change schedules the reset, leaving time for a click-started animation to
        // run.
        if (isChecked != checked) postDelayed({ circleDrawable?.setAnimationEnabled(false) }, 200)
        super.setChecked(checked)
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // The superclass gets an empty string so no label is drawn; the text goes into the circle,
        // with null becoming "".
        super.setText("", type)
        setCheckText(text?.toString() ?: "")
    }

    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        // Keeps the circle's text colour in step with the view's.
        circleDrawable?.setTextColor(color)
    }
}
