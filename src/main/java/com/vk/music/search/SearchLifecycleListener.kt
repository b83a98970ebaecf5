/*
 * Receives activity results for voice search, parses the recognized text and, when it is
 * non-empty, puts it into the page's search field.
 */
package com.vk.music.search

import android.content.Intent
import com.vk.core.widget.BaseViewHolder
import com.renrero.next.utils.VoiceSearchUtils

class SearchLifecycleListener(private val page: MusicSearchPageView) : BaseViewHolder() {

    override fun onActivityResult(reqPackage: String, inputType: Int, resultCode: Int, data: Intent?) {
        val query = VoiceSearchUtils.parseResult(inputType, resultCode, data)
        if (query != null && query.isNotEmpty()) {
            page.searchView.setQuery(query)
        }
    }
}
