/*
 * Shows one search suggestion as a single TextView row with a blue search icon, and passes the
 * bound suggestion to the click callback. If the root view is not a TextView, the safe casts skip
 * the icon, the click and the text.
 */
package com.vk.music.sections.types

import android.view.ViewGroup
import android.widget.TextView

import com.vk.core.extensions.setStartDrawableRes
import com.vk.music.dto.MusicSearchSuggestions
import com.vk.music.ui.base.BaseHolder
import com.vk.music.utils.MusicTextUtils
import com.renrero.next.R

class SuggestionViewHolder(parent: ViewGroup, private val onSuggestionClick: (MusicSearchSuggestions) -> Unit) : BaseHolder<MusicSearchSuggestions>(R.layout.music_search_hint_item, parent) {
    init {
        (itemView as? TextView)?.apply {
            setStartDrawableRes(R.drawable.ic_search_16, R.color.accent_blue)
            setOnClickListener {
                item?.let {
                    onSuggestionClick(it)
                }
            }
        }
    }

    /**
     * With a non-empty subtitle the text is a caption of title and subtitle built with the light
     * gray color; otherwise only the title is shown.
     */
    override fun bind(it: MusicSearchSuggestions) {
        val text = if (it.subtitle.isNotEmpty()) {
            MusicTextUtils.buildCaption(itemView.context, it.title, it.subtitle, R.color.light_gray)
        } else {
            it.title
        }
        (itemView as? TextView)?.text = text
    }
}
