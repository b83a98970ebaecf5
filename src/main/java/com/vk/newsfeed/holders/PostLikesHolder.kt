/*
 * Shows a post's activity line, with a strip of up to three overlapping photos beside formatted,
 * emoji-aware text. A tap opens the likes list for that post.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.view.PhotoStripView
import com.vk.dto.newsfeed.entries.Post
import com.vk.emoji.EmojiManager
import com.vk.extensions.DimenExtensions
import com.vk.extensions.findViewNoClick
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.api.wall.LikesGetList
import com.renrero.next.fragments.LikesFragments

class PostLikesHolder(parent: ViewGroup) : NewsEntryHolder<Post>(R.layout.post_activity_likes, parent), View.OnClickListener {

    companion object;

    private val photoStrip: PhotoStripView
    private val activityText: TextView

    // At most three photos are shown in the strip
    private val previewCount: Int
        get() = Math.min(if (item.activity?.photoUrls == null) 0 else item.activity?.photoUrls?.size ?: 0, 3)

    /**
     * Only ever POST in the shown code. It is the type passed to the likes list on click.
     */
    private var likesType: LikesGetList.Type = LikesGetList.Type.POST

    init {
        photoStrip = itemView.findViewNoClick<PhotoStripView>(R.id.photos)
        activityText = itemView.findViewNoClick<TextView>(R.id.text)
        itemView.setOnClickListener(this)
    }

    override fun bind(item: Post) {
        photoStrip.setPadding(DimenExtensions.dpToPx(resources, 2f))
        photoStrip.setOverlapOffset(0.8f)
        // The count is set before the photos. With 5 URLs previewCount is 3, and with null URLs it
        // is 0, which matches the clear() branch below.
        photoStrip.setCount(previewCount)
        // Missing activity text becomes an empty string, so the view is cleared rather than
        // keeping a recycled row's text.
        activityText.text = EmojiManager.getInstance().replaceEmoji(TextFormatter.format(item.activity?.text ?: ""))
        val photoUrls = item.activity?.photoUrls
        if (photoUrls != null) {
            photoStrip.setPhotos(photoUrls, previewCount)
        } else {
            photoStrip.clear()
        }
    }

    override fun onClick(v: View) {
        LikesFragments.LikesListBuilder(item.ownerId, item.postId)
                .setType(likesType)
                .open(parent.context)
    }
}
