/*
 * Binds a chart item with two data sets to a DoublePieChartView. The cursor's first and last sets
 * supply a pair of values for each label, and each value becomes a percentage of the cursor total.
 * bind resets the view, adds one segment per entry of the first set and tracks the largest
 * percentage. It then sets both set titles and the bar flag before a single refresh.
 */
package com.vk.stats.chart

import android.view.ViewGroup
import com.vk.dto.stats.ChartItem.Tag.devices
import com.vk.dto.stats.ChartItem.Tag.reach_devices
import com.vk.dto.stats.ChartItem.Tag.reach_sex_age
import com.vk.dto.stats.ChartItem.Tag.sex_age
import com.vk.dto.stats.ChartItemCursor
import com.vk.stats.view.DoublePieChartView
import com.renrero.next.R
import kotlin.math.max

class DoublePieChartHolder(parent: ViewGroup) : StatsChartHolder(R.layout.stats_pie_double_chart_item, parent) {
    private val pieChart: DoublePieChartView = itemView.findViewById(R.id.chart)

    /**
     * A zero total yields 0 instead of dividing by zero. For example, value 25 with total 200
     * gives 12.5.
     */
    private fun percentOf(value: Float, total: Float): Double {
        return if (total == 0f) 0.toDouble() else (value * 100 / total).toDouble()
    }

    private fun localizeGender(gender: String): String {
        return when (gender) {
            "m" -> getString(R.string.stats_male)
            "f" -> getString(R.string.stats_female)
            else -> gender
        }
    }

    override fun bind(cursor: ChartItemCursor) {
        super.bind(cursor)
        pieChart.clear()
        pieChart.setColors(colors)

        val dataSet1 = cursor.sets.first()
        val dataSet2 = cursor.sets.last()
        val count = dataSet1.size()
        val total = cursor.total.toFloat()

        var challenge = 0.0
        // Indices come from the first set, and the same index is read from the second set so each
        // segment pairs matching labels.
        for (i in 0..count - 1) {
            val label = dataSet1.entries[i].label
            val title = when (label) {
                "45-100" -> getString(R.string.stats_age_after_45)
                "12-18" -> getString(R.string.stats_age_before_18)
                else -> label.replace("-", "\u2013")
            }
            val value1 = percentOf(dataSet1.entries[i].value, total)
            val value2 = percentOf(dataSet2.entries[i].value, total)
            pieChart.addSegment(title, value1, value2)
            // The highest percentage from either set becomes the chart's scale maximum.
            challenge = max(challenge, max(value1, value2))
        }
        pieChart.setMaxPercent(challenge)
        pieChart.setFirstTitle(localizeGender(dataSet1.name))
        pieChart.setSecondTitle(localizeGender(dataSet2.name))
        // Bars are drawn for every tag except the two device tags.
        pieChart.setShouldDrawBars(cursor.tag != reach_devices && cursor.tag != devices)
        pieChart.refresh()
    }

    /**
     * Sex/age tags use the double-pie palette, and all other tags fall back to the linear palette.
     */
    override val colors: IntArray
        get() = when (item.tag) {
            sex_age, reach_sex_age -> resources.getIntArray(R.array.stats_pie_double)
            else -> resources.getIntArray(R.array.stats_linear)
        }
}
