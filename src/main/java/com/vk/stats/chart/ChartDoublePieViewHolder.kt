/*
 * Builds a coloured text legend for a chart card after the base bind has run. Only the first data
 * set is read: each of its entries becomes one line of its c() text and its d() value as a percent
 * of the cursor's total, coloured by the entry's index.
 */
package com.vk.stats.chart

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.stats.ChartItemCursor
import com.renrero.next.R
import java.util.Locale

/**
 * A pie chart's card (gender, age, cities ...): each part in its colour with its share of the total.
 */
class ChartDoublePieViewHolder(parent: ViewGroup) : StatsChartHolder(R.layout.stats_chart_item, parent) {
    private val legend: TextView = itemView.findViewById(R.id.text)

    override fun bind(cursor: ChartItemCursor) {
        super.bind(cursor)
        val text = SpannableStringBuilder()
        val total = cursor.total
        // With no sets the safe calls stop here and the legend is set to empty text.
        cursor.sets.firstOrNull()?.a()?.forEachIndexed { i, entry ->
            if (i > 0) text.append('\n')
            val start = text.length
            text.append(entry.c()).append(": ")
                .append(String.format(Locale.getDefault(), "%.1f%%", if (total == 0) 0f else entry.d() * 100 / total))
            // The newline is appended before start is taken, so the span colours only this line's
            // label and percent.
            text.setSpan(ForegroundColorSpan(colorAt(i)), start, text.length, 0)
        }
        legend.text = text
    }

    override val colors: IntArray
        get() = resources.getIntArray(R.array.stats_linear)
}
