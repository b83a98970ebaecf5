/*
 * Keeps the default dialogs filter as an int id in the private "im_prefs" preferences. init must
 * be called before either accessor, because the lazy prefs reads the stored application context on
 * first access, and an unset lateinit throws there.
 */
package com.renrero.next.im

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.vk.im.engine.models.dialogs.DialogsFilter

@SuppressLint("StaticFieldLeak")
object DialogsFilterStorage {
    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }

    private val prefs: SharedPreferences by lazy {
        context.getSharedPreferences("im_prefs", Context.MODE_PRIVATE)
    }

    fun getDefaultFilter(): DialogsFilter {
        val saved = prefs.getInt(
            "default_dialogs_filter",
            DialogsFilter.ALL.id
        )
        // An id that matches no enum value yields ALL rather than failing.
        return DialogsFilter.values().firstOrNull {
            it.id == saved
        } ?: DialogsFilter.ALL
    }

    fun setDefaultFilter(filter: DialogsFilter) {
        prefs.edit().putInt("default_dialogs_filter", filter.id).apply()
    }
}
