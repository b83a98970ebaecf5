package com.vk.api.stats

import com.db.chart.c.b
import com.db.chart.c.c
import com.db.chart.c.d
import com.vk.api.base.ApiRequest
import com.vk.dto.stats.ChartItem
import org.json.JSONArray
import org.json.JSONObject

/**
 * stats.get for one owner (a user, a community or an app): the periods from dateFrom to dateTo
 * (yyyy-MM-dd), or the last intervalsCount intervals, with the breakdowns named in fields
 * ("cities,countries,sex_age"). The answer is turned into the screen's charts: one line chart per
 * counter block over the periods, and one pie per breakdown summed over them.
 */
class StatsRequest(dateFrom: String?, dateTo: String?, userId: Int?, groupId: Int?, appId: Int?,
                   interval: ChartItem.Interval?, intervalsCount: Int?, fields: String?) : ApiRequest<ArrayList<ChartItem>>("stats.get") {
    init {
        dateFrom?.let { putParam("date_from", it) }
        dateTo?.let { putParam("date_to", it) }
        userId?.let { putParam("user_id", it) }
        groupId?.let { putParam("group_id", it) }
        appId?.let { putParam("app_id", it) }
        interval?.let { putParam("interval", it.name) }
        intervalsCount?.let { putParam("intervals_count", it) }
        fields?.let { putParam("fields", it) }
    }

    override fun parseResponse(json: JSONObject): ArrayList<ChartItem> {
        val periods = json.getJSONArray("response")
        val items = ArrayList<ChartItem>()
        lines(items, periods, "visitors", ChartItem.Tag.visitors, "views", "visitors")
        lines(items, periods, "reach", ChartItem.Tag.reach, "reach", "reach_subscribers")
        lines(items, periods, "activity", ChartItem.Tag.feedback, "likes", "comments", "copies")
        for (block in arrayOf("visitors", "reach")) {
            val prefix = if (block == "reach") "reach_" else ""
            for (tag in arrayOf("sex", "age", "cities", "countries")) pie(items, periods, block, ChartItem.Tag.valueOf(prefix + tag), tag)
            sexAge(items, periods, block, ChartItem.Tag.valueOf(prefix + "sex_age"))
        }
        return items
    }

    /** A line chart of the block's counters, one set per counter, a point per period. */
    private fun lines(items: ArrayList<ChartItem>, periods: JSONArray, block: String, tag: ChartItem.Tag, vararg counters: String) {
        val sets = ArrayList<b>()
        for (counter in counters) {
            val labels = arrayOfNulls<String>(periods.length())
            val values = FloatArray(periods.length())
            var found = false
            for (i in 0 until periods.length()) {
                val period = periods.getJSONObject(i)
                labels[i] = period.optString("period_from")
                val counts = period.optJSONObject(block) ?: continue
                found = found || counts.has(counter)
                values[i] = counts.optInt(counter).toFloat()
            }
            if (found) sets.add(c(counter, labels, values))
        }
        if (sets.isNotEmpty()) items.add(ChartItem.create(tag, sets))
    }

    /** Sums a breakdown ([{value or name, count}]) over the periods. */
    private fun sum(periods: JSONArray, block: String, key: String): LinkedHashMap<String, Float>? {
        var totals: LinkedHashMap<String, Float>? = null
        for (i in 0 until periods.length()) {
            val list = periods.getJSONObject(i).optJSONObject(block)?.optJSONArray(key) ?: continue
            if (totals == null) totals = LinkedHashMap()
            for (j in 0 until list.length()) {
                val entry = list.getJSONObject(j)
                val label = entry.optString("value", entry.optString("name"))
                totals[label] = (totals[label] ?: 0f) + entry.optInt("count")
            }
        }
        return totals
    }

    private fun pie(items: ArrayList<ChartItem>, periods: JSONArray, block: String, tag: ChartItem.Tag, key: String) {
        val totals = sum(periods, block, key) ?: return
        items.add(ChartItem.create(tag, arrayListOf<b>(d(key, totals.keys.toTypedArray(), totals.values.toFloatArray()))))
    }

    /** Sex and age ("f;18-21") as two sets, one per sex, over the same age ranges. */
    private fun sexAge(items: ArrayList<ChartItem>, periods: JSONArray, block: String, tag: ChartItem.Tag) {
        val totals = sum(periods, block, "sex_age") ?: return
        val ages = totals.keys.map { it.substringAfter(';') }.distinct().toTypedArray()
        val sets = ArrayList<b>()
        for (sex in arrayOf("f", "m")) sets.add(d(sex, ages, FloatArray(ages.size) { totals["$sex;${ages[it]}"] ?: 0f }))
        items.add(ChartItem.create(tag, sets))
    }
}
