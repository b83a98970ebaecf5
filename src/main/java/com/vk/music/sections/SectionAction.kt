package com.vk.music.sections

import com.vk.music.dto.Section
import com.vk.music.model.ObservableModel

/**
 * Carries the section and its source to each listener's onSectionLoaded.
 */
class SectionAction(private val section: Section, private val value: Any?) : ObservableModel.Notifier<SectionsViewListener> {
    override fun onNotify(listener: SectionsViewListener) {
        listener.onSectionLoaded(section, value)
    }
}
