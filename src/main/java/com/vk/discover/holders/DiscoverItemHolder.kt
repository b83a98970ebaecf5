/*
 * Binds one discover feed item into a card view and handles the card's clicks. The constructor
 * looks up the child views by id and registers this holder as click listener on some of them; for
 * image content it also builds an image view inside the attachment container. bind then fills, in
 * order, the text, the verification badge, the activity strip, the comments line, the media, the
 * spacing and the like state from a DiscoverItem. Video and GIF media go through an
 * AttachmentHolder that is created on the first bind and reused afterwards, while image media
 * loads a URL chosen by DiscoverLayoutParams. Clicks act on the item's entry only when it is a
 * Post.
 */
package com.vk.discover.holders

import android.graphics.drawable.StateListDrawable
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.vk.common.animation.LikeAnimationHelper as LikeAnimator
import com.vk.common.utils.VerifyInfoHelper
import com.vk.common.view.TextViewEllipsizeEnd
import com.vk.core.checkbox.TintedDrawable
import com.vk.core.fragments.BaseFragment2
import com.vk.core.util.AppContextHolder
import com.vk.core.util.ContextUtils
import com.vk.core.view.PhotoStripView
import com.vk.discover.DiscoverLayoutParams
import com.vk.discover.CropScaleType as DiscoverScaleType
import com.vk.discover.DiscoverUiConfig
import com.vk.dto.discover.DiscoverItem
import com.vk.dto.newsfeed.CommentCountable
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.emoji.EmojiManager
import com.vk.extensions.dpToPx
import com.vk.extensions.findViewAndSetClick
import com.vk.extensions.isClickLocked
import com.vk.imageloader.view.VKImageView
import com.vk.newsfeed.PostMenuBuilder
import com.vk.newsfeed.controllers.NewsEntryActions
import com.vk.newsfeed.holders.attachments.AnimationHolder
import com.vk.newsfeed.holders.attachments.AttachmentHolder
import com.vk.newsfeed.holders.attachments.AttachmentHolderFactory
import com.vk.sharing.SharingBuilder2
import com.vk.sharing.action.SharingAction
import com.vk.sharing.attachment.AttachmentFactory
import com.vk.stats.StatsHelper
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.ViewUtils
import com.renrero.next.attachments.DocumentAttachment
import com.renrero.next.attachments.VideoAttachment
import com.renrero.next.auth.AuthChecker
import com.renrero.next.fragments.PostViewFragment
import com.renrero.next.media.ScreenVisibility
import me.brasavel.appkit.utils.DensityUtils

/**
 * The constructor is private, so instances come only from the companion factories, which fix the
 * flags. showCounters goes to MediaHolder. showAttachment decides whether any media is created or
 * bound. limitLines caps the body text at three lines.
 */
class DiscoverItemHolder private constructor(
        parent: ViewGroup,
        listener: MediaHolder.MediaActionListener?,
        private val fragment: BaseFragment2,
        private val contentType: DiscoverItem.ContentType,
        layoutRes: Int,
        private val config: DiscoverUiConfig,
        showCounters: Boolean = true,
        private val showAttachment: Boolean = true,
        private val limitLines: Boolean = false)
    : MediaHolder(layoutRes, parent, listener, showCounters), ScreenVisibility {

    /**
     * These view fields are nullable because a layout may not contain a given id, and every later
     * use goes through a null-safe call.
     */
    private val likeIcon: ImageView?
    private val likeContainer: View?
    private val activityContainer: View?
    private val activityPhotos: PhotoStripView?
    private val activityText: TextView?
    private val attachmentContainer: ViewGroup
    private var titleView: TextView?
    private val textView: TextView?
    private val userPhoto: VKImageView?
    private val commentsText: TextView?
    private val commentsIcon: View?
    private val verifiedIcon: View?
    private var attachmentHolder: AttachmentHolder? = null
    /**
     * Non-null only for IMAGE content when showAttachment is true; it is assigned once in init.
     */
    private val mediaImage: VKImageView?
    private var photoUrl: String? = null
    /**
     * Stops the live scrim from being inserted again when the holder is rebound with another live
     * item.
     */
    private var liveScrimAdded = false


    init {
        // In the selector, the selected state shows the filled icon tinted nice_red and every
        // other state shows the outline icon tinted light_blue_gray. The selected entry must be
        // added first, because a StateListDrawable uses the first match and an empty state set
        // matches anything.
        likeIcon = itemView.findViewAndSetClick(R.id.iv_likes)
        if(likeIcon != null) {
            val selector = StateListDrawable()
            val unlikeDrawable = ContextCompat.getDrawable(likeIcon.context, R.drawable.ic_like_24)
            val tintUnlikeDrawable = TintedDrawable(unlikeDrawable, ContextCompat.getColor(likeIcon.context, R.color.nice_red))
            selector.addState(intArrayOf(android.R.attr.state_selected), tintUnlikeDrawable)
            val likeDrawable = ContextCompat.getDrawable(likeIcon.context, R.drawable.ic_like_outline_24)
            val tintLikeDrawable = TintedDrawable(likeDrawable, ContextCompat.getColor(likeIcon.context, R.color.light_blue_gray))
            selector.addState(intArrayOf(), tintLikeDrawable)
            likeIcon.setImageDrawable(selector)
        }

        // Passing this registers the holder's onClick on likes, comments_text, verified_icon,
        // iv_share and iv_more. The other views are only looked up.
        likeContainer = itemView.findViewAndSetClick(R.id.likes, this)
        activityContainer = itemView.findViewAndSetClick(R.id.activities)
        activityPhotos = itemView.findViewAndSetClick(R.id.activity_photos)
        activityText = itemView.findViewAndSetClick(R.id.activity_text)
        // Every layout used with this holder must contain R.id.container; the !! throws if it is
        // missing.
        attachmentContainer = itemView.findViewAndSetClick(R.id.container)!!
        titleView = itemView.findViewAndSetClick(R.id.title)
        textView = itemView.findViewAndSetClick(R.id.text)
        commentsText = itemView.findViewAndSetClick(R.id.comments_text, this)
        commentsIcon = itemView.findViewAndSetClick(R.id.comments_icon)
        verifiedIcon = itemView.findViewAndSetClick(R.id.verified_icon, this)

        userPhoto = itemView.findViewAndSetClick(R.id.user_photo)

        itemView.findViewAndSetClick<View>(R.id.iv_share, this)
        itemView.findViewAndSetClick<View>(R.id.iv_more, this)

        // mediaImage is a val, so each content type branch must assign it exactly once.
        when (contentType) {
            DiscoverItem.ContentType.IMAGE -> {
                if (showAttachment) {
                    mediaImage = VKImageView(context)
                    mediaImage.setActualScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    mediaImage.setPlaceholderImage(R.color.image_placeholder_discover)
                    val hierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(resources)
                    if (!config.isFullWidth) {
                        // The radii go top-left, top-right, bottom-right, bottom-left, so only the
                        // top corners are rounded by 4dp, and only when the card is not full
                        // width.
                        hierarchyBuilder.setRoundingParams(RoundingParams.fromCornersRadii(DensityUtils.dp(4f).toFloat(), DensityUtils.dp(4f).toFloat(), 0f, 0f))
                    }
                    mediaImage.hierarchy = hierarchyBuilder.build()
                    attachmentContainer.addView(mediaImage, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                } else {
                    mediaImage = null
                }
            }

            DiscoverItem.ContentType.VIDEO -> mediaImage = null
            DiscoverItem.ContentType.GIF -> mediaImage = null
            DiscoverItem.ContentType.NONE -> mediaImage = null
        }

        // limitLines is true only for holders built by createWithComments.
        if (limitLines) {
            textView?.setMaxLines(3)
        }
    }

    /**
     * Rebuilds every bound view from the item. Because holders are reused, each branch that shows
     * a view has a matching branch that hides or resets it.
     */
    override fun bind(item: DiscoverItem) {
        userPhoto?.load(item.photo?.toString())
        titleView?.text = item.title

        if (item.text.isNullOrEmpty()) {
            textView?.visibility = View.GONE
        } else {
            textView?.visibility = View.VISIBLE
            if (textView is TextViewEllipsizeEnd) {
                textView.setTextWithSuffix(item.text, more, item.ellipsizeMode)
            } else {
                textView?.text = item.text
            }
        }

        val post = item.entry as? Post
        // isClaim can be true only when the entry is a Post and that flag bit is set; any other
        // entry type gives false.
        val isClaim = if(post!= null && post.flags.hasFlag(8388608) == true) true else false

        // A claim shows the badge even when the item is not verified, and it forces the
        // highlighted variant, just as isHighlighted does.
        if (item.verifyInfo.isVerified || isClaim) {
            val isTrueVerify = item.verifyInfo.isTrusted
            val isLightTheme = item.verifyInfo.isHighlighted || isClaim
            verifiedIcon?.visibility = View.VISIBLE
            verifiedIcon?.background = VerifyInfoHelper.getVerifyIcon(
                    isTrueVerify,
                    isLightTheme || isClaim,
                    context,
                    VerifyInfoHelper.ColorTheme.light)
        } else {
            verifiedIcon?.visibility = View.GONE
        }

        // hasText is computed again here because the spacing code further down needs it.
        val hasText = if (item.text.isNullOrEmpty()) {
            textView?.visibility = View.GONE
            false
        } else {
            textView?.visibility = View.VISIBLE
            if (textView is TextViewEllipsizeEnd) {
                textView.setTextWithSuffix(item.text, more, item.ellipsizeMode)
            } else {
                textView?.text = item.text
            }
            true
        }

        // The strip needs the config flag and all three views, and it is shown only for a Post
        // whose activity has type 0. The photo count is capped at 3, so 5 photos give 3 and 2
        // photos give 2. A true result hides the comments line.
        val isActivity = if (config.isActivitiesEnabled && activityContainer != null && activityPhotos != null && activityText != null) {
            val activity = if (item.entry is Post) (item.entry as Post).activity else null
            if (activity == null || activity.type != 0) {
                activityContainer.visibility = View.GONE
                false
            } else {
                val count = Math.min(activity.photos.size, 3)
                activityContainer.visibility = View.VISIBLE
                activityPhotos.setPadding(DensityUtils.dp(2f))
                activityPhotos.setOverlapOffset(0.8f)
                activityPhotos.setCount(count)
                activityText.text = EmojiManager.getInstance().replaceEmoji(TextFormatter.format(activity.text ?: ""))
                activityContainer.setOnClickListener(this)
                activityPhotos.setPhotos(activity.photos, count)
                true
            }
        } else {
            false
        }

        // When comments are enabled, a plural resource is chosen by commentsCount and commentsText
        // is passed as its format argument; otherwise commentsText is shown as it is. A null
        // commentsText hides both the text and the icon.
        val hasComments = if (item.commentsText != null && !isActivity) {
            if (config.isCommentsEnabled) {
                ViewUtils.setText(commentsText, context.resources.getQuantityString(R.plurals.discover_comments, item.commentsCount, item.commentsText))
            } else {
                ViewUtils.setText(commentsText, item.commentsText)
            }
            commentsText?.visibility = View.VISIBLE
            commentsIcon?.visibility = View.VISIBLE
            true
        } else {
            commentsText?.visibility = View.GONE
            commentsIcon?.visibility = View.GONE
            false
        }

        if (showAttachment) {
            if (contentType == DiscoverItem.ContentType.VIDEO
                    || contentType == DiscoverItem.ContentType.GIF) {
                item.attachment?.let { attach ->
                    if (attachmentHolder == null) {
                        // The factory decides the holder type from this first attachment. Later
                        // binds reuse it rather than asking the factory again.
                        attachmentHolder = AttachmentHolderFactory.createHolder(attach, attachmentContainer)
                        if (attachmentHolder != null) {
                            attachmentContainer.addView(attachmentHolder?.itemView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                        }
                    }
                    // For video, the title and subtitle views inside the attachment holder are
                    // hidden on every bind and the bottom margin of video_wrap is set to 0.
                    if (attach is VideoAttachment) {
                        val itemView = attachmentHolder?.itemView
                        attachmentHolder?.setAttachmentAndBind(item.attachment)
                        itemView?.findViewById<View>(R.id.attach_subtitle)?.setVisibility(View.GONE)
                        itemView?.findViewById<View>(R.id.attach_title)?.setVisibility(View.GONE)

                        (itemView?.findViewById<View>(R.id.video_wrap)?.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0

                        if (item.template == DiscoverItem.Template.LIVE && itemView != null && !liveScrimAdded) {
                            // live items get a bottom scrim inserted below the duration label
                            itemView.findViewAndSetClick<ViewGroup>(R.id.video_wrap)?.let {
                                // The scrim is inserted at the duration view's index, so it draws
                                // beneath the duration label: 88dp high, aligned to the bottom,
                                // alpha 0.6. The loop stops at the first match, and without a
                                // duration view nothing is added and the flag stays false.
                                for (i in 0 until it.childCount) {
                                    val child = it.getChildAt(i)
                                    if (child.id == R.id.duration_view) {
                                        val scrim = View(it.context)
                                        val height = resources.dpToPx(88f)
                                        val layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                                        layoutParams.gravity = Gravity.BOTTOM
                                        scrim.alpha = 0.6f
                                        scrim.setBackgroundResource(R.drawable.scrim_bottom_opaque)
                                        it.addView(scrim, i, layoutParams)
                                        liveScrimAdded = true
                                        break
                                    }
                                }
                            }
                        }

                    } else {
                        (attach as? DocumentAttachment)?.let {
                            // A document shown by an AnimationHolder is bound at a fixed 16:9
                            // aspect ratio. Any other attachment takes the plain bind.
                            if (attachmentHolder is AnimationHolder) {
                                (attachmentHolder as AnimationHolder).bindWithAspect(item.attachment, 16f / 9f)
                            } else {
                                attachmentHolder?.setAttachmentAndBind(item.attachment)
                            }
                        } ?: kotlin.run {
                            attachmentHolder?.setAttachmentAndBind(item.attachment)
                        }
                    }
                }
            }
        }

        // Reset on each bind so that a URL from a previous item never survives into an item
        // without an image.
        photoUrl = null
        if (showAttachment && mediaImage != null) {
            val size = DiscoverLayoutParams.imageSize(
                    resources.displayMetrics,
                    item)
            photoUrl = size?.url
            // An image view with no usable URL is hidden instead of keeping the previous picture.
            if (photoUrl.isNullOrEmpty()) {
                mediaImage.visibility = View.GONE
            } else {
                mediaImage.visibility = View.VISIBLE
                mediaImage.setActualScaleType(DiscoverScaleType(item.imageCrop))
                mediaImage.load(photoUrl)
            }

            // A missing size becomes 0, which skips the aspect update, so the view keeps whatever
            // ratio it had before.
            val w: Float = size?.width?.toFloat() ?: 0F
            val h: Float = size?.height?.toFloat() ?: 0F
            if (w != 0f && h != 0f) {
                // The width to height ratio is clamped to the range 16/9 to 3. For example,
                // 1080x1080 gives 1.0, which is raised to about 1.78; 1200x300 gives 4, which is
                // lowered to 3; 1600x800 gives 2, which is kept.
                var ratio = w / h
                if (ratio > 3f) {
                    ratio = 3f
                } else if (ratio < 16f / 9f) {
                    ratio = 16f / 9f
                }
                mediaImage.setAspectRatio(ratio)
            }
        }

        // Spacing is adjusted only for V1 and V2 layouts; other versions keep their margins and
        // padding from the layout.
        when (config.version) {
            DiscoverUiConfig.Version.V1,
            DiscoverUiConfig.Version.V2 -> {

                if (hasText && textView != null) {
                    // The -4dp top margin applies only to V1 cards without media. V2 cards and
                    // cards with media get 12dp.
                    if (!showAttachment && config.version != DiscoverUiConfig.Version.V2) {
                        (textView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = DensityUtils.dp(-4f)
                    } else {
                        (textView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = DensityUtils.dp(12f)
                    }
                }
                // The text loses its bottom padding when an activity strip or a comments line
                // follows it, and gets 4dp when neither does. The comments line gets 8dp of top
                // padding below text and 12dp without it.
                if (isActivity) {
                    (activityContainer?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = if (hasText) DensityUtils.dp(2f) else 0
                    textView?.setPadding(textView.paddingLeft, textView.paddingTop, textView.paddingRight, DensityUtils.dp(0f))
                } else if (hasComments) {
                    commentsText?.setPadding(commentsText.paddingLeft, if (hasText) DensityUtils.dp(8f) else DensityUtils.dp(12f), commentsText.paddingRight, commentsText.paddingBottom)
                    textView?.setPadding(textView.paddingLeft, textView.paddingTop, textView.paddingRight, DensityUtils.dp(0f))
                } else {
                    textView?.setPadding(textView.paddingLeft, textView.paddingTop, textView.paddingRight, DensityUtils.dp(4f))
                }
            }
            else -> {}
        }


        // The like control is selected only when the entry is a CommentCountable marked as liked;
        // any other entry shows it unselected.
        if (config.isLikesEnabled) {
            val item = item.entry
            likeContainer?.isSelected = when(item) {
                is CommentCountable -> item.isLiked
                else -> false
            }
            likeContainer?.visibility = View.VISIBLE
        } else {
            likeContainer?.visibility = View.GONE
        }

        this.updateIndicator()
    }

    /**
     * Repeats the like section of bind against the currently bound item, so the like state can be
     * refreshed without rebinding the whole card.
     */
    fun refreshLikeState() {
        if (config.isLikesEnabled) {
            val item = item.entry
            likeContainer?.isSelected = when(item) {
                is CommentCountable -> item.isLiked
                else -> false
            }
            likeContainer?.visibility = View.VISIBLE
        } else {
            likeContainer?.visibility = View.GONE
        }
    }


    /**
     * With no attachment holder, or one that does not implement ScreenVisibility, these report 0
     * percent on screen and a distance of -1.
     */
    override fun getPercentageOnScreen(): Float = (attachmentHolder as? ScreenVisibility)?.percentageOnScreen ?: 0f
    override fun getScreenCenterDistance(): Int = (attachmentHolder as? ScreenVisibility)?.screenCenterDistance ?: -1

    /**
     * When the entry is not a Post, every click is dropped here, including clicks that MediaHolder
     * would otherwise handle. A comments click with comments disabled matches no branch and falls
     * through to super.onClick.
     */
    override fun onClick(v: View) {
        val post = item.entry as? Post ?: return
        if (config.isCommentsEnabled && v.id == R.id.comments_text) {
            PostViewFragment.PostViewBuilder(post)
                    .scrollToComments()
                    .open(context)
        } else if (v.id == R.id.iv_more) {
            // The menu is built with owner and admin actions hidden, and each selection is passed
            // to handleMenuAction with the post.
            if (!isClickLocked()) {
                val menu = PostMenuBuilder(post)
                        .setFromDiscover(true)
                        .setShowOwnerActions(false)
                        .setShowAdminActions(false)
                        .build(v)
                menu.setOnMenuItemClickListener { item ->
                    handleMenuAction(item.itemId, post)
                    true
                }
                menu.show()
            }
        } else if (v.id == R.id.iv_share) {
            // Sharing opens only when isClickLocked is false and AuthChecker.check passes for the
            // view's context.
            if (!isClickLocked() && AuthChecker.check(v.context)) {
                SharingBuilder2.from(v.context)
                        .withAttachment(AttachmentFactory.fromPost(post))
                        .withActions(SharingAction.forPost(post))
                        .show()
            }
        } else if (v.id == R.id.likes) {
            if (!isClickLocked()) {
                // The animation and toggleLike both receive !post.isLiked, read before the toggle,
                // so they aim at the same new state. Both views must exist in any layout that has
                // R.id.likes, because of the !!.
                LikeAnimator.animate(likeContainer!!, likeIcon!!, !post.isLiked, true)
                NewsEntryActions.toggleLike(post, !post.isLiked, v.context, StatsHelper.currentRef(), {
                    listener?.onClose()
                }, item.trackCode)
            }
        } else {
            super.onClick(v)
        }
    }

    /**
     * Maps a PostMenuBuilder item id to a NewsEntryActions call. It returns silently when no
     * activity can be found from the parent's context, and unknown ids do nothing.
     */
    private fun handleMenuAction(id: Int, entry: NewsEntry) {
        val context = ContextUtils.findActivity(parent.context) ?: return
        when (id) {
            2 -> NewsEntryActions.hideEntry(context, entry, StatsHelper.currentRef())
            5 -> NewsEntryActions.hideFromNewsfeed(context, entry, StatsHelper.currentRef())
            1 -> NewsEntryActions.copyEntryLink(entry)
            3 -> NewsEntryActions.setOwnerSubscribed(context, entry, true)
            4 -> NewsEntryActions.setOwnerSubscribed(context, entry, false)
            // The cast to Post holds for calls from onClick, which passes only a Post.
            6 -> NewsEntryActions.openPostLink(context, entry as Post)
            0 -> NewsEntryActions.openPostUrl(entry as Post)
            9 -> NewsEntryActions.showEntryStatistics(fragment, entry, StatsHelper.currentRef())
            // Debug info is shown only for a PromoPost, or for a ShitAttachment that has
            // debugInfo; other entry types are ignored.
            13 -> entry?.let {
                when (entry) {
                    is PromoPost -> NewsEntryActions.showAdsDebug(context, entry.debug)
                    is ShitAttachment -> entry.debugInfo?.let { debugInfo -> NewsEntryActions.showAdsDebug(context, debugInfo) }
                }
            }

        }
    }

    companion object Factory {
        /**
         * The "more" suffix is built lazily once from the application context, colored with a
         * fixed ARGB value, and shared by every holder as the ellipsis suffix.
         */
        private val more: CharSequence by lazy {
            val spannable = Spannable.Factory.getInstance().newSpannable(AppContextHolder.context.getString(R.string.more))
            spannable.setSpan(ForegroundColorSpan(-8486265), 0, spannable.length, 0)
            return@lazy spannable
        }

        fun create(parent: ViewGroup, listener: MediaHolder.MediaActionListener?, fragment: BaseFragment2,
                   contentType: DiscoverItem.ContentType, config: DiscoverUiConfig): DiscoverItemHolder {
            // Counters are on and media is off, so this card shows only text, badge, activity,
            // comments and likes.
            return DiscoverItemHolder(parent, listener, fragment, contentType, config.layoutRes, config, true, false)
        }

        fun createWithComments(parent: ViewGroup, listener: MediaHolder.MediaActionListener?, fragment: BaseFragment2,
                               contentType: DiscoverItem.ContentType, config: DiscoverUiConfig): DiscoverItemHolder {
            // Counters, media and the three-line text limit are all on.
            return DiscoverItemHolder(parent, listener, fragment, contentType, config.layoutRes, config, true, true, true)
        }

        fun createLive(parent: ViewGroup, listener: MediaHolder.MediaActionListener?, fragment: BaseFragment2, config: DiscoverUiConfig) : DiscoverItemHolder {
            // Always uses VIDEO content with the live layout, with counters off and media on, so
            // bind builds the video attachment holder and can add the live scrim.
            return DiscoverItemHolder(parent, listener, fragment, DiscoverItem.ContentType.VIDEO, R.layout.discover_live_holder, config, false, true)
        }
    }

}
