/*
 * Describes one statistics chart: its title, chart type, tag, data sets, time interval, computed
 * total, min and max, and a selection state. create picks the title resource, type and default
 * interval from the tag, then fills the totals through computeTotals. serializeTo writes the
 * fields in a fixed order, and CREATOR reads them back in exactly that order, so both must change
 * together. equals and hashCode compare only title, type, tag, sets and interval.
 */
package com.vk.dto.stats

import android.support.annotation.StringRes
import com.db.chart.c.b
import com.db.chart.c.c
import com.db.chart.c.d
import com.vk.core.serialize.Serializer
import com.vk.core.util.AppContextHolder
import com.renrero.next.R

class ChartItem(val title: String, val type: Type, val tag: Tag, val sets: ArrayList<b>, var interval: Interval = Interval.day) : Serializer.StreamParcelableAdapter() {

    /**
     * Resolves the title through AppContextHolder.context, so that context must be ready before
     * this constructor runs.
     */
    constructor(@StringRes titleRes: Int, type: Type, tag: Tag, sets: ArrayList<b>, interval: Interval = Interval.day) : this(AppContextHolder.context.getString(titleRes), type, tag, sets, interval)

    var total = 0
    /**
     * min and max start at Integer.MAX_VALUE / 2 and Integer.MIN_VALUE / 2; if every set is empty,
     * computeTotals leaves both at these values.
     */
    var min = Integer.MAX_VALUE / 2
    var max = Integer.MIN_VALUE / 2
    var selected = false
        private set
    /**
     * Stays at -1 whenever selected is false, because select resets it.
     */
    var selectedIndex = -1
        private set

    enum class Type {
        LINEAR, PIE, DOUBLE_PIE
    }

    enum class Tag {
        visitors, cities, countries, age, sex_age, subscribers, reach, sex, devices,
        reach_sex_age, reach_cities, reach_countries, reach_sex, reach_age, reach_devices,
        feedback
    }

    enum class Interval {
        day, week, month, year, all
    }

    companion object {

        @JvmField
        val CREATOR = object : Serializer.Creator<ChartItem> {

            override fun createFromSerializer(io: Serializer): ChartItem {
                // A null string here throws, and valueOf throws on a name not in the enum, so the
                // stream must come from serializeTo.
                val title = io.readString()!!

                val type = Type.valueOf(io.readString()!!)

                val tag = Tag.valueOf(io.readString()!!)

                var l = io.readInt()
                val sets = ArrayList<b>(l)
                for (i in 0 until l) {
                    // A null set label becomes "", but the per-point labels below may stay null.
                    val label = io.readString() ?: ""
                    val s = io.readInt()
                    val labels = arrayOfNulls<String>(s)
                    val values = FloatArray(s)
                    for (x in 0 until s) {
                        labels[x] = io.readString()
                        values[x] = io.readFloat()
                    }
                    // The type read above decides the set class: LINEAR rebuilds c, every other
                    // type rebuilds d.
                    sets.add(if (type === Type.LINEAR) c(label, labels, values) else d(label, labels, values))
                }

                val timeRange = Interval.valueOf(io.readString()!!)

                val item = ChartItem(title, type, tag, sets, timeRange)
                // total, min and max are restored as stored, not recomputed, so no totals pass is
                // needed after reading.
                item.total = io.readInt()
                item.min = io.readInt()
                item.max = io.readInt()
                return item
            }

            override fun newArray(size: Int): Array<ChartItem?> {
                return arrayOfNulls(size)
            }
        }

        fun create(tag: Tag, sets: ArrayList<b>): ChartItem {
            val result: ChartItem

            when (tag) {
                Tag.visitors -> result = ChartItem(R.string.stats_unique_visitors_and_views, ChartItem.Type.LINEAR, tag, sets)
                Tag.subscribers -> result = ChartItem(R.string.stats_followers, ChartItem.Type.LINEAR, tag, sets)
                Tag.reach -> result = ChartItem(R.string.stats_reach_audience, ChartItem.Type.LINEAR, tag, sets)
                Tag.feedback -> result = ChartItem(R.string.stats_feedback, ChartItem.Type.LINEAR, tag, sets)

                Tag.sex, Tag.reach_sex -> result = ChartItem(R.string.stats_gender, ChartItem.Type.PIE, tag, sets)
                // Cities and countries default to a weekly interval, unlike most tags.
                Tag.cities, Tag.reach_cities -> result = ChartItem(R.string.stats_cities, ChartItem.Type.PIE, tag, sets, Interval.week)
                Tag.countries, Tag.reach_countries -> result = ChartItem(R.string.stats_countries, ChartItem.Type.PIE, tag, sets, Interval.week)
                Tag.age, Tag.reach_age -> result = ChartItem(R.string.stats_age, ChartItem.Type.PIE, tag, sets)

                Tag.sex_age, Tag.reach_sex_age -> {
                    result = ChartItem(R.string.stats_gender_age, ChartItem.Type.DOUBLE_PIE, tag, sets, Interval.week)
                    // Sorts the caller's list in place; the item holds the same list object, so it
                    // sees the new order.
                    sets.sortWith(Comparator { first, second -> first.a.compareTo(second.a) })
                }
                Tag.devices, Tag.reach_devices -> result = ChartItem(R.string.stats_devices, ChartItem.Type.DOUBLE_PIE, tag, sets, Interval.week)
            }
            // computeTotals adds to total, so calling it again on the same item counts every set
            // twice.
            return result.computeTotals()
        }
    }

    fun select(selected: Boolean, selectedIndex: Int) {
        this.selected = selected
        this.selectedIndex = if (selected) selectedIndex else -1
    }

    /**
     * total, min, max and selection are left out, so items that differ only in computed or
     * selection state are equal.
     */
    override fun equals(other: Any?): Boolean {
        var equal = this === other
        if (!equal && other is ChartItem) {
            equal = title == other.title
                    && type === other.type
                    && tag === other.tag
                    && sets == other.sets
                    && interval === other.interval
        }
        return equal
    }

    override fun serializeTo(io: Serializer) {
        io.writeString(title)
        io.writeString(type.name)
        io.writeString(tag.name)
        io.writeInt(sets.size)
        for (i in sets) {
            io.writeString(i.a)
            // Writes the count of a() before its pairs, which lets the reader size its arrays
            // first.
            io.writeInt(i.a().size)
            for (x in i.a()) {
                io.writeString(x.c())
                io.writeFloat(x.d())
            }
        }
        io.writeString(interval.name)
        io.writeInt(total)
        io.writeInt(min)
        io.writeInt(max)
    }

    /**
     * An empty sets list gives false; otherwise the first set alone decides, with 15 elements
     * still counting as compact.
     */
    val isCompact: Boolean
        get() = sets.isNotEmpty() && sets[0].a().size <= 15

    fun computeMax() {
        min = 0
        // Sets whose e() is false score 0 in the comparison; if sets is empty, maxBy returns null
        // and max keeps its old value.
        max = sets.maxBy { if (it.e()) it.b().d().toInt() else 0 }?.b()?.d()?.toInt() ?: max
    }

    /**
     * Skips sets with an empty a(). Each counted set forces min to 0, raises max to its b().d()
     * when that is larger, and adds g() truncated to Int to total; for example, g values of 10.7
     * and 5.2 add 15.
     */
    fun computeTotals(): ChartItem {
        for (i in sets) {
            if (i.a().isNotEmpty()) {
                min = 0
                max = max.coerceAtLeast(i.b().d().toInt())
                total += i.g().toInt()
            }
        }
        return this
    }

    /**
     * Uses the same fields as equals, so equal items give equal hash codes.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + tag.hashCode()
        result = 31 * result + sets.hashCode()
        result = 31 * result + interval.hashCode()
        return result
    }

    override fun toString(): String {
        return "ChartItem(title=$title, type=$type, tag=$tag, sets=$sets, interval=$interval)"
    }
}
