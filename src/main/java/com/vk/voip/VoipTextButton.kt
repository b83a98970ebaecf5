/*
 * A vertical compound view that shows a caption above one of two image buttons, large or small,
 * chosen by a styled boolean attribute. Both buttons get the same background and image, and both
 * forward clicks to one optional callback.
 */
package com.vk.voip

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.extensions.setClickActionSafe
import com.renrero.next.R

class VoipTextButton : LinearLayout {
    private val textView: TextView
    private val button: ImageButton
    private val smallButton: ImageButton

    private var onButtonClickCallback: (() -> Unit)? = null

    /**
     * Replaces any earlier callback. The click listeners read the field at click time, so it may
     * be set any time after construction; until then clicks do nothing.
     */
    fun setOnButtonClickCallback(callback: () -> Unit) {
        onButtonClickCallback = callback
    }

    constructor(context: Context?) : this(context ,null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation= VERTICAL
        // Must run before the findViewById calls, since attaching to this view is what makes the
        // caption and buttons findable.
        LayoutInflater.from(getContext()).inflate(R.layout.voip_button_with_text, this, true)

        textView = findViewById(R.id.tv)
        button = findViewById(R.id.btn)
        smallButton = findViewById(R.id.btn_small)
        button.setClickActionSafe { onButtonClickCallback?.invoke() }
        smallButton.setClickActionSafe { onButtonClickCallback?.invoke() }

        // Attribute indices within the VoipButton styleable
        val attrsArray = context!!
                .obtainStyledAttributes(attrs, R.styleable.VoipButton, defStyleAttr, 0)
        // Values are read by index (0 background, 1 text, 2 small flag, 3 image). A missing flag
        // defaults to false.
        val text = attrsArray.getString(1)
        val backgroundDrawable = attrsArray.getDrawable(0)
        val isSmall = attrsArray.getBoolean(2, false)
        val src = attrsArray.getDrawable(3)
        // Recycled only after every value has been read.
        attrsArray.recycle()

        textView.text = text
        button.apply {
            // Exactly one button is shown. For example, isSmall true hides the large button and
            // shows the small one.
            visibility = if (isSmall) View.GONE else View.VISIBLE
            background = backgroundDrawable
            setImageDrawable(src)
        }
        smallButton.apply {
            visibility = if (isSmall) View.VISIBLE else View.GONE
            background = backgroundDrawable
            setImageDrawable(src)
        }
    }
}
