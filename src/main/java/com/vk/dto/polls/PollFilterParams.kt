package com.vk.dto.polls

import com.vk.core.util.AppContextHolder
import com.vk.dto.common.SearchParams
import com.renrero.next.R

/**
 * The voters a poll's results are narrowed to: sex and age besides the country and city. Zero means unset.
 */
class PollFilterParams : SearchParams() {
    var sex: Int = 0
    var age: Int = 0

    /** Nothing narrows the results. */
    fun isEmpty() = sex == 0 && age == 0 && isDefault()

    fun copy() = PollFilterParams().also {
        it.copyFrom(this)
        it.sex = sex
        it.age = age
    }

    /** What the filter narrows the results to, as its bar describes it: the set criteria joined by commas. */
    fun hasChanges(): String {
        val res = AppContextHolder.context.resources
        val builder = TitleBuilder()
        if (sex != 0) builder.add(res.getString(if (sex == 1) R.string.poll_filter_female else R.string.poll_filter_male))
        if (age != 0) builder.add(res.getString(R.string.poll_filter_age, age))
        appendTitle(builder)
        return builder.toString()
    }
}
