package com.vk.search.view

import android.app.Activity
import android.graphics.Color
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.vk.core.util.Screen
import com.vk.reactive.EventBus
import com.vk.search.PeopleSearchParams
import com.renrero.next.R

/**
 * The people search's filters, shown in a sliding dialog: the gender; "show results" hands the chosen params on
 * (the search screens take them from the event, and the dialog closes on it).
 */
class PeopleSearchParamsView(private val params: PeopleSearchParams, activity: Activity) : LinearLayout(activity) {

    /** The people filters changed; with shouldReload the results are searched again. */
    class EventPeopleParamsUpdated(val params: PeopleSearchParams, val shouldReload: Boolean)

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(16))
        val genders = RadioGroup(activity)
        listOf(PeopleSearchParams.GENDER_ANY to R.string.discover_search_gender_any,
                PeopleSearchParams.GENDER_MALE to R.string.discover_search_gender_male,
                PeopleSearchParams.GENDER_FEMALE to R.string.discover_search_gender_female).forEach { (gender, title) ->
            genders.addView(RadioButton(activity).apply {
                id = gender + 1
                setText(title)
                isChecked = params.getGender() == gender
                setOnClickListener { params.setGender(gender) }
            })
        }
        addView(genders)
        addView(Button(activity).apply {
            setText(R.string.discover_search_show_results)
            setOnClickListener { EventBus.getBus().post(EventPeopleParamsUpdated(params, true)) }
        })
    }
}
