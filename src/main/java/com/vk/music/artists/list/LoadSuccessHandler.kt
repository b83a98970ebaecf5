/*
 * Applies a loaded Section to the model. It appends the section's images to the model's items,
 * stores section.nextFrom as the new cursor and clears loading before notifying, so listeners see
 * the updated hasMore.
 */
package com.vk.music.artists.list

import com.vk.music.dto.Section
import com.vk.music.model.ObservableModel
import io.reactivex.functions.Consumer

internal class LoadSuccessHandler(val model: ArtistListModel, val requestedSection: String?) : Consumer<Any?> {
    override fun accept(section: Any?) {
        section as Section
        val items = model.items
        items.addAll(section.customImages ?: emptyList())
        model.container.cursor = section.nextFrom
        model.setLoading(false)

        // A null requested section marks a first page, which is reported as onLoaded with the
        // whole list. Otherwise onLoadedPage receives only this page's images.
        if (requestedSection == null) {
            model.notifyModelListeners(object : ObservableModel.Notifier<ArtistModel.Listener> {
                override fun notifyObserver(l: ArtistModel.Listener) {
                    l.onLoaded(model)
                }
            })
        } else {
            model.notifyModelListeners(object : ObservableModel.Notifier<ArtistModel.Listener> {
                override fun notifyObserver(l: ArtistModel.Listener) {
                    l.onLoadedPage(model, section.customImages ?: emptyList())
                }
            })
        }
    }
}
