/*
 * Builds the legend for a line chart card, one line per data set: set.a and the set's g() value in
 * the set's colour, then the d() of every element of set.a() in parentheses, in the default text
 * colour.
 */
package com.vk.stats.chart

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.stats.ChartItemCursor
import com.renrero.next.R
import java.text.NumberFormat

/**
 * A line chart's card: each set (views, visitors ...) in its colour with its values over the
 * periods and their sum.
 */
class ChartLinearViewHolder(parent: ViewGroup) : StatsChartHolder(R.layout.stats_chart_item, parent) {
    private val legend: TextView = itemView.findViewById(R.id.text)

    override fun bind(cursor: ChartItemCursor) {
        super.bind(cursor)
        val text = SpannableStringBuilder()
        // NumberFormat.getInstance follows the default locale, so grouping differs by device, e.g.
        // 1200 may print as "1,200" or "1 200".
        val format = NumberFormat.getInstance()
        cursor.sets.forEachIndexed { i, set ->
            if (i > 0) text.append('\n')
            val start = text.length
            text.append(set.a).append(": ").append(format.format(set.g().toDouble()))
            // The span is set before the parenthesised list is appended, so only the label and the
            // g() value are coloured.
            text.setSpan(ForegroundColorSpan(colorAt(i)), start, text.length, 0)
            text.append("  (").append(set.a().joinToString(", ") { format.format(it.d().toDouble()) }).append(')')
        }
        legend.text = text
    }

    override val colors: IntArray
        get() = resources.getIntArray(R.array.stats_linear)
}
