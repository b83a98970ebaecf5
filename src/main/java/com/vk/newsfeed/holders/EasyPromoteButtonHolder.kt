/*
 * Shows a single promote button under a post, and bind sets nothing, so the layout's own content
 * shows unchanged. A tap on either the button or the whole row builds an easy-promote URL from the
 * post's id and opens it in WebAppFragment.
 */
package com.vk.newsfeed.holders

import com.vk.dto.newsfeed.entries.NewsEntry
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.find
import com.vk.webapp.WebAppFragment
import com.renrero.next.R
import com.renrero.next.utils.AdClickHandler

class EasyPromoteButtonHolder(parent: ViewGroup) : NewsEntryHolder<NewsEntry>(R.layout.post_easy_promote_button, parent), View.OnClickListener {
    private val Button = itemView.find(R.id.button) as TextView

    init {
        itemView.setOnClickListener(this)
        Button.setOnClickListener(this)
    }

    override fun bind(entry: NewsEntry?) {

    }

    override fun onClick(v: View?) {
        var value = (item as Post).id
        val url = AdClickHandler.buildEasyPromoteUrl(value)
        WebAppFragment.Builder(url).open(parent.context)
    }
}
