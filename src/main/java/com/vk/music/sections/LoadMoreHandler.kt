/*
 * Appends the next page of sections to the presenter's list, keeps its nextFrom as the cursor for
 * the following page, clears the loading flag and notifies listeners.
 */
package com.vk.music.sections

import com.vk.music.dto.Section
import com.renrero.next.data.VKList
import io.reactivex.functions.Consumer

class LoadMoreHandler(internal val presenter: SectionsPresenter) : Consumer<Any?> {
    override fun accept(t: Any?) {
        val sections = t as VKList<Section>
        // If no list is loaded yet, getSections() is null and the page is dropped.
        presenter.getSections()?.addAll(sections)
        presenter.dataContainer.run {
            this.title = sections.nextFrom
        }
        presenter.loading = false
        presenter.dispatchToListeners(LoadMoreAction(this))
    }
}
