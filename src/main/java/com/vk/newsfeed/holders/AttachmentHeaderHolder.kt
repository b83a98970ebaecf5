/*
 * Binds a feed entry of type ShitAttachment into a header row showing a title, photo, container
 * title, subtitle and text. Each optional view is looked up once and may be absent from the
 * layout, so every write goes through a null-safe call. The root view and the options button share
 * one click listener: the options button opens a drop-down menu and any other click counts as an
 * item click.
 */
package com.vk.newsfeed.holders

import com.vk.dto.newsfeed.entries.NewsEntry
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.extensions.findViewNoClick
import com.vk.imageloader.view.VKImageView
import com.renrero.next.R

class AttachmentHeaderHolder(parent: ViewGroup) : BaseHeaderHolder(R.layout.news_shitty_header, parent), View.OnClickListener {
    private var titleView: TextView? = findViewNoClick(itemView, R.id.title) as TextView?
    private val containerTitle: TextView? = (findViewNoClick(itemView, R.id.container) as ViewGroup?)?.let {
        findViewNoClick(it, R.id.title) as TextView?
    }
    private val photo: VKImageView? = findViewNoClick(itemView, R.id.photo) as VKImageView?
    private val textView: TextView? = findViewNoClick(itemView, R.id.text) as TextView?
    private val subtitleView: TextView? = findViewNoClick(itemView, R.id.subtitle) as TextView?

    private val optionsButton: View? = findViewNoClick(itemView, R.id.post_options_btn)

    /**
     * The builder is reused on every bind to assemble the title, so bind must clear it first.
     */
    private val builder = StringBuilder()

    init {
        optionsButton?.setOnClickListener(this)
        itemView.setOnClickListener(this)
    }

    override fun bind(item: NewsEntry?) {
        val entry = item as ShitAttachment
        builder.setLength(0)
        // The title may be null and is skipped then, but the suffix is read without a null check.
        // For title "A" and suffix "B" the result is "A B"; for an empty title it is just "B".
        if (!entry.getTitle().isNullOrEmpty()) builder.append(entry.getTitle())
        if (entry.getTitleSuffix().isNotEmpty()) {
            if (builder.isNotEmpty()) builder.append(' ')
            builder.append(entry.getTitleSuffix())
        }

        titleView?.text = builder
        photo?.load(entry.getPhotoUrl())
        containerTitle?.text = entry.getContainerTitle()
        subtitleView?.text = entry.getSubtitle()
        textView?.text = entry.getText()
        // The text view's height is reset to wrap its content on every bind.
        textView?.layoutParams?.apply {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.post_options_btn -> {
                showDropDownMenu(v)
            }
            else -> onItemClick()
        }
    }
}
