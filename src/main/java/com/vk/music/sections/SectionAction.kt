/*
 * Delivers one section and the value it was opened from to each listener's onSectionLoaded;
 * SectionsPresenter.showSection builds it.
 */
package com.vk.music.sections

import com.vk.music.dto.Section
import com.vk.music.model.ObservableModel
import com.vk.music.sections.SectionsView2.SectionsViewListener

class SectionAction(private val section: Section, private val value: Any?) : ObservableModel.Notifier<SectionsViewListener> {
    override fun notifyObserver(listener: SectionsViewListener) {
        listener.onSectionLoaded(section, value)
    }
}
