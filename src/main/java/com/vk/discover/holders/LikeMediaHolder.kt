/*
 * Shows one discover media card: an image plus an optional like button over a background. bind
 * sizes and loads the image, shows the hidden label for hidden items, and shows or hides the like
 * controls according to uiConfig.showLikes. Taps on the like button play an animation and send the
 * new like state through NewsEntryActions. Taps on any other view go to MediaHolder's own click
 * handling.
 */
package com.vk.discover.holders

import android.app.Activity
import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.vk.common.animation.LikeAnimationHelper
import com.vk.core.checkbox.TintedDrawable
import com.vk.discover.CropScaleType
import com.vk.discover.DiscoverLayoutParams
import com.vk.discover.DiscoverUiConfig
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.newsfeed.CommentCountable
import com.vk.extensions.findView
import com.vk.imageloader.view.VKImageView
import com.vk.newsfeed.controllers.NewsEntryActions
import com.renrero.next.R

class LikeMediaHolder(parent: ViewGroup, listener: MediaHolder.MediaActionListener?, private val uiConfig: DiscoverUiConfig) : MediaHolder(R.layout.discover_media_holder, parent, listener) {

    private val image = itemView.findView<VKImageView>(R.id.image)
    private val likesButton : View = itemView.findView(R.id.likes, this::onClick)
    private val likesBackground : View = itemView.findView(R.id.likes_bg)
    /**
     * The icon drawable switches on the selected state: a red filled heart when selected, a
     * translucent white outline otherwise.
     */
    private val likeIcon : ImageView = itemView.findView<ImageView>(R.id.iv_likes).apply {
        StateListDrawable().let {
            val ctx = context
            val likedColor = ContextCompat.getColor(ctx, R.color.nice_red)
            val likedDrawable = TintedDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_like_24), likedColor)
            it.addState(intArrayOf(android.R.attr.state_selected), likedDrawable)
            // White at 75% opacity
            val unlikedColor = 0xBFFFFFFF.toInt()
            val unlikedDrawable = TintedDrawable(ContextCompat.getDrawable(ctx, R.drawable.ic_like_outline_24), unlikedColor)
            // An empty state set matches every state. It therefore has to be added after the
            // selected entry, because the first matching entry wins.
            it.addState(intArrayOf(), unlikedDrawable)
            setImageDrawable(it)
        }
    }
    private val hiddenText : View = itemView.findView(R.id.hidden_text)

    override fun onClick(v: View) {
        // Only taps on the likes view are handled here. Every other id falls through to
        // MediaHolder.onClick.
        if(v.id != R.id.likes) {
            super.onClick(v)
            return
        }
        // Entries that are not CommentCountable cannot be liked, so the tap is ignored.
        val entry = item.entry as? CommentCountable ?: return
        // Both calls use !entry.isLiked, read before the toggle. For example, if isLiked is false,
        // the animation goes to liked and toggleLike requests a like.
        LikeAnimationHelper.animate(likesButton, likeIcon, !entry.isLiked, true)
        NewsEntryActions.toggleLike(
            entry,
            !entry.isLiked,
            context = v.context as Activity,
            runnable = { listener?.onClose() },
            likeReference = item.ref)
    }

    override fun bind(discoverItem: DiscoverItem) {
        val size = DiscoverLayoutParams.imageSize(resources.displayMetrics, discoverItem)
        // With a null size or an empty URL the image is cleared instead of loaded, so a reused
        // view does not keep the previous picture.
        if (size?.url.isNullOrEmpty()) image.clear() else {
            image.actualScaleType = CropScaleType(discoverItem.imageCrop)
            image.load(size?.url)
        }
        // The aspect ratio is applied even when nothing loads, so the card keeps its size.
        image.setAspectRatio(discoverItem.layoutParams.aspectRatio)
        hiddenText.visibility = if(discoverItem.isHidden) View.VISIBLE else View.GONE
        if(uiConfig.showLikes) {
            // Entries that are not CommentCountable are shown as not liked.
            likesButton.isSelected = (discoverItem.entry as? CommentCountable)?.isLiked ?: false
            likesButton.visibility = View.VISIBLE
            likesBackground.visibility = View.VISIBLE
        } else {
            likesButton.visibility = View.GONE
            likesBackground.visibility = View.GONE
        }
        updateIndicator()
    }
}
