/*
 * After another page of sections is appended, calls each listener's onDetached with the presenter
 * of the handler that appended it.
 */
package com.vk.music.sections

import com.vk.music.model.ObservableModel
import com.vk.music.sections.SectionsView2.SectionsViewListener

class LoadMoreAction(private val handler: LoadMoreHandler) : ObservableModel.Notifier<SectionsViewListener> {
    override fun notifyObserver(listener: SectionsViewListener) {
        listener.onDetached(handler.presenter)
    }
}
