package com.vk.poll.views

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.vk.dto.polls.PollExtraWithCriteria
import com.vk.dto.polls.PollFilterParams
import com.vk.reactive.EventBus
import com.renrero.next.R

/**
 * The filter of a poll's results, shown in a sliding dialog: all voters or one of the sexes found among them. Its
 * button posts the edited params as a FilterChangedEvent, which the results screen reloads with and which closes
 * the dialog.
 */
class PollFilterDialogView(criteria: PollExtraWithCriteria.Criteria, private val params: PollFilterParams, context: Context) :
        LinearLayout(context) {

    private val sexes = RadioGroup(context)

    init {
        orientation = VERTICAL
        setBackgroundColor(0xFFFFFFFF.toInt())
        addChoice(0, R.string.poll_filter_all)
        criteria.sexes.forEach { addChoice(it, if (it == 1) R.string.poll_filter_female else R.string.poll_filter_male) }
        sexes.check(params.sex + 1)
        addView(sexes)
        addView(Button(context).apply {
            setText(R.string.poll_filter_apply)
            setOnClickListener { apply() }
        })
    }

    private fun addChoice(sex: Int, text: Int) {
        sexes.addView(RadioButton(context).apply {
            // The button's id is the sex plus one, so that all voters (0) gets a valid id too.
            id = sex + 1
            setText(text)
        })
    }

    private fun apply() {
        params.sex = Math.max(sexes.checkedRadioButtonId - 1, 0)
        EventBus.getBus().post(FilterChangedEvent(params, false))
    }

    /** The filter was changed (or, with cleared, dropped from the filter bar). */
    class FilterChangedEvent(val params: PollFilterParams, val cleared: Boolean)
}
