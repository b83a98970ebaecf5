package com.vk.newsfeed.holders.attachments

import com.vk.dto.newsfeed.entries.NewsEntry
import android.view.View
import android.view.ViewGroup
import com.vk.dto.common.Attachment
import com.renrero.next.R
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.gifs.GifViewer
import com.renrero.next.utils.BundleUtils
import com.renrero.next.media.ScreenVisibility

/** A gif of a post; a tap on it opens it in the gif viewer. */
class AnimationHolder(parent: ViewGroup) : AttachmentHolder(R.layout.attach_animation, parent), ScreenVisibility {

    /**
     * bindWithAspect sets the given aspect, which stays in effect for later binds.
     */
    private var aspectRatio = 0.75f

    init {
        itemView.tag = "animation"
        itemView.findViewById<View>(R.id.image).setOnClickListener { view ->
            (attachment as? DocumentAttachment)?.let { GifViewer.show(BundleUtils.getActivity(view.context), it) }
        }
    }

    fun bindWithAspect(attach: Attachment, aspect: Float) {
        aspectRatio = aspect
        setAttachmentAndBind(attach)
    }

    override fun bind(item: NewsEntry?) {
        val doc = attachment as? DocumentAttachment ?: return
        doc.bindToView(itemView, aspectRatio)
    }

    override fun getPercentageOnScreen(): Float {
        // An attachment without ScreenVisibility reports 0 on screen and a center distance of
        // -1.
        return (attachment as? ScreenVisibility)?.percentageOnScreen ?: 0f
    }

    override fun getScreenCenterDistance(): Int = (attachment as? ScreenVisibility)?.screenCenterDistance ?: -1
}
