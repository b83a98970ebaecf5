/*
 * After a fresh sections list is stored, calls each listener's onAttached with the loading
 * handler's presenter.
 */
package com.vk.music.sections

import com.vk.music.model.ObservableModel
import com.vk.music.sections.SectionsView2.SectionsViewListener

class SectionsLoadAction(private val handler: SectionsLoadHandler) : ObservableModel.Notifier<SectionsViewListener> {
    override fun notifyObserver(listener: SectionsViewListener) {
        listener.onAttached(handler.presenter)
    }
}
