package com.vk.search.view

import android.app.Activity
import android.graphics.Color
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.vk.core.util.Screen
import com.vk.reactive.EventBus
import com.vk.search.GroupsSearchParams
import com.renrero.next.R

/**
 * The communities search's filters, shown in a sliding dialog: the kind of community and safe search; "show
 * results" hands the chosen params on (the search screens take them from the event, and the dialog closes on it).
 */
class GroupsSearchParamsView(private val params: GroupsSearchParams, activity: Activity) : LinearLayout(activity) {

    /** The communities filters changed; with shouldReload the results are searched again. */
    class EventGroupsParamsUpdated(val params: GroupsSearchParams, val shouldReload: Boolean)

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        setPadding(Screen.dp(16), Screen.dp(16), Screen.dp(16), Screen.dp(16))
        val types = RadioGroup(activity)
        GroupsSearchParams.CommunityType.values().forEach { type ->
            types.addView(RadioButton(activity).apply {
                id = type.ordinal + 1
                text = GroupsSearchParams.typeName(type)
                isChecked = params.communityType == type
                setOnClickListener { params.communityType = type }
            })
        }
        addView(types)
        addView(CheckBox(activity).apply {
            setText(R.string.discover_search_safe_search)
            isChecked = params.isSafeSearch
            setOnCheckedChangeListener { _, checked -> params.isSafeSearch = checked }
        })
        addView(Button(activity).apply {
            setText(R.string.discover_search_show_results)
            setOnClickListener { EventBus.getBus().post(EventGroupsParamsUpdated(params, true)) }
        })
    }
}
