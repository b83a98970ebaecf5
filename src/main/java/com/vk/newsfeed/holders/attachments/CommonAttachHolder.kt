/*
 * Base row for attachments with an icon, a title, a subtitle and an optional remove button;
 * subclasses fill in bind and onClick. The layout's own right margins for the texts are read once
 * at construction, so setRemovable can switch between them and a fixed 52dp margin.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.util.Screen
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.newsfeed.posting.viewpresenter.attachments.RemovableAttachment
import com.renrero.next.R

abstract class CommonAttachHolder(parent: ViewGroup) : AttachmentHolder(R.layout.post_attach_common, parent), View.OnClickListener, RemovableAttachment {

    protected val icon: VKImageView = itemView.findViewById<VKImageView>(R.id.attach_icon)
    protected val title: TextView = itemView.findViewById<TextView>(R.id.attach_title)
    protected val subtitle: TextView = itemView.findViewById<TextView>(R.id.attach_subtitle)

    private val removeButton = itemView.findViewById<View>(R.id.attach_common_remove_button)
    /**
     * Captured before any setRemovable call changes the margin, so it holds the layout's own
     * value.
     */
    private val titleDefaultRightMargin = (title.layoutParams as ViewGroup.MarginLayoutParams).rightMargin
    private val subtitleDefaultRightMargin = (subtitle.layoutParams as ViewGroup.MarginLayoutParams).rightMargin

    init {
        itemView.setOnClickListener(this)
    }

    /**
     * Empty by default, so the listener set in init does nothing unless a subclass overrides this.
     */
    override fun onClick(v: View) {}

    override fun setRemoveListener(l: View.OnClickListener) {
        removeButton.setOnClickListener(l)
    }

    override fun setRemovable(removable: Boolean) {
        removeButton.setVisible(removable)

        // Keep the texts clear of the remove button
        val titleLp = title.layoutParams as ViewGroup.MarginLayoutParams
        titleLp.rightMargin = if (removable) rightMargin else titleDefaultRightMargin

        val subtitleLp = subtitle.layoutParams as ViewGroup.MarginLayoutParams
        subtitleLp.rightMargin = if (removable) rightMargin else subtitleDefaultRightMargin
    }

    companion object {
        /**
         * Computed once and shared by all instances.
         */
        private val rightMargin = Screen.dp(52)
    }
}
