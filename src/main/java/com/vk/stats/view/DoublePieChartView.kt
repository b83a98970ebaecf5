/*
 * Draws a table: a header row with the two set titles, then one row per added segment showing its
 * title in grey and its two percents in two columns, each optionally followed by a bar. Callers
 * fill it through clear, addSegment, setMaxPercent, the title and colour setters and
 * setShouldDrawBars, then call refresh. The setters only store values, so nothing moves on screen
 * until refresh or another layout pass and redraw. Bars scale against maxPercent, so only a
 * segment whose percent equals maxPercent fills its column.
 */
package com.vk.stats.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.vk.core.util.Screen
import java.util.Locale

/**
 * Two sets side by side per segment (women and men by age, devices ...): a row per segment with its
 * title, the two percents and, when bars are on, a bar for each, as long as its share of the largest
 * percent. The two titles head the rows in the sets' colours.
 */
class DoublePieChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private class Segment(val title: String, val first: Double, val second: Double)

    private val segments = ArrayList<Segment>()
    /**
     * Default colours for the first and second set; colorAt wraps the index, so a one-colour array
     * paints both columns alike.
     */
    private var colors = intArrayOf(0xFFE64646.toInt(), 0xFF5181B8.toInt())
    /**
     * While this is zero no bars are drawn; clear resets it along with the segments.
     */
    private var maxPercent = 0.0
    private var firstTitle = ""
    private var secondTitle = ""
    private var drawBars = true
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = Screen.dp(13).toFloat() }
    private val rowHeight = Screen.dp(24)

    fun clear() {
        segments.clear()
        // Titles, colours and the bar flag survive clear; only the rows and the bar scale are
        // reset.
        maxPercent = 0.0
    }

    fun setColors(colors: IntArray) {
        this.colors = colors
    }

    fun addSegment(title: String, first: Double, second: Double) {
        segments.add(Segment(title, first, second))
    }

    fun setMaxPercent(maxPercent: Double) {
        this.maxPercent = maxPercent
    }

    fun setFirstTitle(title: String) {
        firstTitle = title
    }

    fun setSecondTitle(title: String) {
        secondTitle = title
    }

    fun setShouldDrawBars(drawBars: Boolean) {
        this.drawBars = drawBars
    }

    /** Lays the rows out again and draws them. */
    fun refresh() {
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width follows the parent's spec, but height is set by content alone, e.g. 3 segments
        // with 24dp rows give (3 + 1) × 24 = 96dp.
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), rowHeight * (segments.size + 1))
    }

    override fun onDraw(canvas: Canvas) {
        // The text baseline sits at two thirds of a row (16dp of 24dp), and the bars fill the
        // middle third, from 8dp to 16dp.
        val baseline = rowHeight * 2 / 3f
        // The width is cut into thirds: segment titles start at 0, the first set at one third and
        // the second at two thirds.
        val column = width / 3f
        paint.color = colorAt(0)
        canvas.drawText(firstTitle, column, baseline, paint)
        paint.color = colorAt(1)
        canvas.drawText(secondTitle, column * 2, baseline, paint)
        segments.forEachIndexed { i, segment ->
            val top = rowHeight * (i + 1).toFloat()
            paint.color = 0xFF828282.toInt()
            canvas.drawText(segment.title, 0f, top + baseline, paint)
            drawValue(canvas, segment.first, column, top, baseline, colorAt(0))
            drawValue(canvas, segment.second, column * 2, top, baseline, colorAt(1))
        }
    }

    private fun drawValue(canvas: Canvas, percent: Double, left: Float, top: Float, baseline: Float, color: Int) {
        paint.color = color
        val text = String.format(Locale.getDefault(), "%.1f%%", percent)
        canvas.drawText(text, left, top + baseline, paint)
        if (drawBars && maxPercent > 0) {
            val start = left + paint.measureText(text) + Screen.dp(4)
            // The free space is the column minus the text width and 8dp (a 4dp gap on each side),
            // scaled by percent / maxPercent; e.g. a 120px column, 40px of text and 16px for 8dp
            // leave 64px, and 25% against a max of 50% draws 32px. A negative length is clamped to
            // zero below.
            val length = ((width / 3f - paint.measureText(text) - Screen.dp(8)) * percent / maxPercent).toFloat()
            canvas.drawRect(start, top + rowHeight / 3f, start + Math.max(length, 0f), top + rowHeight * 2 / 3f, paint)
        }
    }

    private fun colorAt(i: Int) = colors[i % colors.size]
}
