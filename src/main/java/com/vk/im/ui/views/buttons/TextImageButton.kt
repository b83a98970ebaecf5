/*
 * Builds a compound button from an inflated layout that holds an image and a text, fills both from
 * the android:src and android:text XML attributes, and keeps their enabled state in step with the
 * container.
 */
package com.vk.im.ui.views.buttons

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import com.vk.extensions.inflateLayout
import com.vk.im.ui.R

class TextImageButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {
    private val imageView: ImageView
    private val textView: TextView

    init {
        val view = inflateLayout(R.layout.vkim_text_image_button, true)
        imageView = view.findViewById(R.id.image_view)
        textView = view.findViewById(R.id.text_view)

        context.obtainStyledAttributes(attrs, R.styleable.TextImageButton).run {
            imageView.setImageDrawable(getDrawable(R.styleable.TextImageButton_android_src))
            textView.text = getText(R.styleable.TextImageButton_android_text)
            // The typed array is recycled only after both reads; an attribute left out of the XML
            // yields a null drawable or null text rather than an error.
            recycle()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The children are toggled too, so any state-dependent drawable or text colour on them
        // follows the button.
        imageView.isEnabled = enabled
        textView.isEnabled = enabled
    }
}
