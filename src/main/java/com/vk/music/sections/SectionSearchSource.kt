/*
 * Turns a search query into a paged catalog request that can be scoped to a source reference.
 * Callers call setSource before assigning query; loadSections then passes the query, count, start
 * offset and that source to GetCatalogRequest and returns its observable.
 */
package com.vk.music.sections

import com.vk.music.dto.Section
import com.renrero.next.api.audio.GetCatalogRequest
import com.renrero.next.audio.player.MediaPlayerHelperI
import com.renrero.next.data.VKList
import io.reactivex.Observable

class SectionSearchSource : SectionsLoader {
    private var sourceRef: String? = null
    private var suppressReset = false
    // A query set right after setSource keeps that source; any other query clears it
    var query: String = ""
        set(value) {
            if (suppressReset) {
                suppressReset = false
            } else {
                setSource(null)
            }

            field = value
        }

    fun setSource(c: String?) {
        suppressReset = true
        sourceRef = c
    }

    override fun loadSections(reference: MediaPlayerHelperI.PlayerCallback?, startFrom: String?, count: Int): Observable<VKList<Section>> {
        // An empty query gives an observable that completes at once without emitting, so no
        // request is sent.
        if (query.isEmpty()) {
            return Observable.empty()
        }
        return GetCatalogRequest.GetCatalogBuilder(reference)
                .setQuery(query)
                .setCount(count)
                .setContext(sourceRef)
                .setStartFrom(startFrom)
                .build()
                .observe()
    }
}
