/*
 * Lays out a single row of buttons built from ConversationBar.Button models, with a fixed gap
 * between neighbours. Assigning buttons rebuilds every child view and wires each one to
 * onButtonClickListener, which is read at click time. onMeasure first measures every child at its
 * natural size. If the total exceeds the available or configured maximum, children wider than an
 * equal share are measured again using the width that the narrow children leave over. onLayout
 * then places the children left to right at the top padding edge, using those measured sizes.
 */
package com.vk.im.ui.views

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.vk.im.engine.models.dialogs.ConversationBar
import com.vk.im.ui.R

/**
 * Вью для вывода набора кнопок.
 * Реализована простая логика layout'а, чтобы все кнопки отображались в одну строку.
 */
class ConversationBarButtonsView : ViewGroup {

    /**
     * This is set in applyAttributes from every constructor, before any buttons assignment can use
     * it; the property initializers assign backing fields directly and do not run the setters.
     */
    private lateinit var inflater: LayoutInflater

    /** Обработчик клика по кнопке */
    var onButtonClickListener: ((ConversationBar.Button) -> Unit)? = null

    /** Кнопки */
    var buttons: List<ConversationBar.Button> = listOf()
        set(value) {
            field = value

            // Each assignment discards all previous child views and inflates new ones; an empty
            // list leaves no children.
            removeAllViews()
            for (button in value) {
                val buttonView = when (button.layout) {
                    // PRIMARY buttons use the primary layout, and every other layout value uses
                    // the secondary one; the inflated root is cast to TextView to set the button
                    // text.
                    ConversationBar.ButtonLayout.PRIMARY -> inflater
                            .inflate(R.layout.vkim_dialog_bar_button_primary, this, false)
                            .apply { (this as TextView).text = button.text }
                    else -> inflater
                            .inflate(R.layout.vkim_dialog_bar_button_secondary, this, false)
                            .apply { (this as TextView).text = button.text }
                }

                val layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )

                // The listener captures the button and this view and reads onButtonClickListener
                // only on click, so a callback that is replaced later still takes effect.
                buttonView.setOnClickListener(ButtonClickListener(button, this))

                addView(buttonView, layoutParams)
            }

            requestLayout()
            invalidate()
        }

    /** Максимальная ширина */
    var maximumWidth: Int = 0
        set(value) {
            field = value
            invalidateLayout()
        }

    /** Максимальная высота */
    var maximumHeight: Int = 0
        set(value) {
            field = value
            invalidateLayout()
        }

    /** Размер разделителя между кнопками */
    var dividerSize: Int = 0
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    constructor(context: Context) : super(context) {
        applyAttributes(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applyAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        applyAttributes(context, attrs, defStyleAttr)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        applyAttributes(context, attrs, defStyleAttr, defStyleRes)
    }

    private fun applyAttributes(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0,
            defStyleRes: Int = 0
    ) {
        inflater = LayoutInflater.from(context)
        val props = context.obtainStyledAttributes(
                attrs,
                R.styleable.ConversationBarButtonsView,
                defStyleAttr,
                defStyleRes
        )

        // Missing attributes default to Int.MAX_VALUE, which leaves size bounded only by the
        // parent's measure spec; these setters already request a layout during construction.
        maximumWidth = props.getDimensionPixelSize(
                R.styleable.ConversationBarButtonsView_android_maxWidth,
                Int.MAX_VALUE
        )
        maximumHeight = props.getDimensionPixelSize(
                R.styleable.ConversationBarButtonsView_android_maxHeight,
                Int.MAX_VALUE
        )
        dividerSize = props.getDimensionPixelSize(
                R.styleable.ConversationBarButtonsView_vkim_divider_size,
                0
        )

        props.recycle()
    }

    private fun invalidateLayout() {
        requestLayout()
        invalidate()
    }

    /**
     * Sums measured widths only; onMeasure adds the padding and dividers.
     */
    private fun ConversationBarButtonsView.totalChildWidth(): Int {
        var width = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            width += child.measuredWidth
        }
        return width
    }

    private fun ConversationBarButtonsView.maxChildHeight(): Int {
        var height = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            height = Math.max(height, child.measuredHeight)
        }
        return height
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val horizontalPaddings = paddingLeft + paddingRight
        val verticalPaddings = paddingTop + paddingBottom
        // n children have n - 1 gaps, so 3 buttons with an 8 px divider add 16 px; with no
        // children this is negative, hence the Math.max below.
        val spaces = (childCount - 1) * dividerSize
        var w = horizontalPaddings + Math.max(0, spaces)
        var h = verticalPaddings + 0

        // With no buttons the size is just the padding, whatever the parent offers.
        if (childCount == 0) {
            setMeasuredDimension(w, h)
            return
        }

        val widthMode = MeasureSpec.getMode(widthSpec)
        val heightMode = MeasureSpec.getMode(heightSpec)
        var maxWidth = Integer.MAX_VALUE
        var maxHeight = Integer.MAX_VALUE

        // EXACTLY and AT_MOST are both treated as an upper limit, while UNSPECIFIED keeps
        // Integer.MAX_VALUE.
        when (widthMode) {
            MeasureSpec.EXACTLY -> maxWidth = MeasureSpec.getSize(widthSpec)
            MeasureSpec.AT_MOST -> maxWidth = MeasureSpec.getSize(widthSpec)
            MeasureSpec.UNSPECIFIED -> {
            }
        }
        when (heightMode) {
            MeasureSpec.EXACTLY -> maxHeight = MeasureSpec.getSize(heightSpec)
            MeasureSpec.AT_MOST -> maxHeight = MeasureSpec.getSize(heightSpec)
            MeasureSpec.UNSPECIFIED -> {
            }
        }

        // Turns the limits into the space left after padding and gaps, capped by
        // maximumWidth/maximumHeight; for example, a 400 px width with 16 px padding and 16 px of
        // gaps leaves 368 px.
        maxWidth = Math.max(0, maxWidth - w)
        maxWidth = Math.min(maxWidth, maximumWidth)
        maxHeight = Math.max(0, maxHeight - h)
        maxHeight = Math.min(maxHeight, maximumHeight)

        // The first pass lets each button take its natural size, ignoring the limits.
        val wm = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        val hm = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(wm, hm)
        }

        w += totalChildWidth()
        h += maxChildHeight()

        if (w > maxWidth || h > maxHeight) { // Если не влезла ширина или высота
            // This is each child's equal share of the width. Take maxWidth 300 with 3 children, a
            // share of 100: widths 80 and 90 stay as they are, while the 200 px child becomes big
            // and gets an AT_MOST limit of 300 - 170 = 130.
            val childMaxWidth = maxWidth / childCount
            var usedWidth = 0
            var smallViewCount = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child.measuredWidth <= childMaxWidth) {
                    usedWidth += child.measuredWidth
                    smallViewCount++
                }
            }
            val bigViewCount = childCount - smallViewCount
            // Only wide children receive the maxHeight limit. If every child fits its share, no
            // child is measured again, so an overflowing height keeps its natural value.
            if (bigViewCount != 0) {
                val bigChildMaxWidth = (maxWidth - usedWidth) / bigViewCount
                val bigChildWidthSpec = MeasureSpec.makeMeasureSpec(bigChildMaxWidth, MeasureSpec.AT_MOST)
                val bigChildHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                for (i in 0 until childCount) {
                    val child = getChildAt(i)
                    if (child.measuredWidth > childMaxWidth) {
                        child.measure(bigChildWidthSpec, bigChildHeightSpec)
                    }
                }
            }
            // Recomputed from the measured children and passed to setMeasuredDimension as is,
            // without resolving it against the parent's spec.
            w = horizontalPaddings + Math.max(0, spaces) + totalChildWidth()
            h = verticalPaddings + maxChildHeight()
        }

        setMeasuredDimension(w, h)
    }


    /**
     * Children sit at their measured sizes from the left padding edge, separated by dividerSize;
     * the l, t, r and b bounds are not used for placement.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = paddingLeft
        val y = paddingTop
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
            // After layout, child.right equals x + measuredWidth, so the next child starts one
            // divider after it.
            x = child.right + dividerSize
        }
    }

    /**
     * Holds the button model so the callback receives the model rather than the clicked View.
     */
    private class ButtonClickListener(
            private val button: ConversationBar.Button,
            private val buttonsView: ConversationBarButtonsView
    ) : OnClickListener {
        override fun onClick(v: View?) {
            buttonsView.onButtonClickListener?.invoke(button)
        }
    }
}
