package com.vk.music.sections

import com.vk.music.model.ObservableModel
import com.vk.music.sections.SectionsView2.SectionsViewListener

/**
 * On the release of a presenter that reloads on start, tells each listener through onRefresh.
 */
object ReleaseAction : ObservableModel.Notifier<SectionsViewListener> {
    override fun notifyObserver(listener: SectionsViewListener) {
        listener.onRefresh()
    }
}
