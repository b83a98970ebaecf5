/*
 * Consumes the first page of sections: replaces the presenter's list with an expanded copy, keeps
 * the page's nextFrom as the cursor for later pages, then notifies listeners.
 */
package com.vk.music.sections

import com.vk.music.dto.Section
import com.renrero.next.data.VKList
import io.reactivex.functions.Consumer

class SectionsLoadHandler(internal val presenter: SectionsPresenter) : Consumer<Any?> {
    override fun accept(t: Any?) {
        val sections = t as VKList<Section>
        presenter.dataContainer.sections = presenter.expandAudioSections(ArrayList(sections))
        presenter.dataContainer.apply {
            this.title = sections.nextFrom
        }

        presenter.dispatchToListeners(SectionsLoadAction(this))
    }
}
