/*
 * Turns each change of the dialogs list's filter into one im_dialogs_filter event logged through
 * VkTracker, with both enum values as params.
 */
package com.vk.im.ui.reporters

import com.vk.analytics.eventtracking.Event
import com.vk.analytics.eventtracking.VkTracker
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.ui.components.dialogs_list.ChangeFilterSource
import java.util.Locale

/**
 * Statistics of the dialogs list's filter: which one was chosen, and where.
 */
object DialogsFilterReporter {

    fun reportChange(filter: DialogsFilter, source: ChangeFilterSource) {
        // Enum names are lowercased with Locale.US so the values match on every device locale; for
        // example, a name FOO_BAR is sent as foo_bar.
        VkTracker.logEvent(Event.Builder()
                .setName("im_dialogs_filter")
                .addParam("filter", filter.name.lowercase(Locale.US))
                .addParam("source", source.name.lowercase(Locale.US))
                .build())
    }
}
