/*
 * Shows one notification settings category as a list row with an icon, a title and an optional
 * subtitle, and opens a settings screen for that category when the row is tapped. bind stores the
 * category in a field and fills the views from it. The click listener reads that field at tap
 * time, so a tap does nothing until a non-null category has been bound. The icon is either loaded
 * from a URL or picked from a fixed table of bundled drawables keyed by the category's icon type.
 */
package com.vk.notifications.settings

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.dto.notifications.settings.NotificationSettingsCategory
import com.vk.extensions.findView
import com.vk.imageloader.ImageSize
import com.vk.imageloader.view.VKCircleImageView
import com.vk.notifications.IgnoreSourcesFragment
import com.vk.notifications.PostSourcesFragment
import com.renrero.next.R

/**
 * Inflates holder_not_settings_category without attaching it, because RecyclerView attaches holder
 * views itself.
 */
class NotificationCategoryHolder(parent: ViewGroup)
    : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.holder_not_settings_category, parent, false)) {

    private val icon: VKCircleImageView = itemView.findView(R.id.iv_icon)

    private val title: TextView = itemView.findView(R.id.tv_category_title)

    private val subtitleContainer: LinearLayout = itemView.findView(R.id.ll_subtitle)

    private val description: TextView = itemView.findView(R.id.tv_category_desc)

    /**
     * Shown only when the subtitle comes from the enabled setting and push is both empty and off.
     */
    private val mutedIcon = itemView.findView<View>(R.id.muted)

    /**
     * Last bound category; stays null until bind runs and becomes null again after bind(null),
     * which turns taps into no-ops.
     */
    private var category: NotificationSettingsCategory? = null

    init {
        // Set once per holder but reads category on each tap, so a recycled row opens the screen
        // for whatever it was bound to last.
        itemView.setOnClickListener {
            category?.let {
                // "ignored_sources" and "new_posts" open their own list screens with the label as
                // title, with "new_posts" falling back to "" when the label is null; every other
                // id opens CategorySettingsFragment built from the whole category.
                when (it.id) {
                    "ignored_sources" -> IgnoreSourcesFragment.IgnoreSourcesDescriptor().withTitle(it.label)
                    "new_posts" -> PostSourcesFragment.PostSourcesDescriptor().withTitle(it.label ?: "")
                    else -> CategorySettingsFragment.Builder(it)
                }.start(itemView.context)
            }
        }
    }

    fun bind(category: NotificationSettingsCategory?) {
        this.category = category
        if (category != null) {
            // Replaceable icons come from iconUrl at the 28dp size; all others use a bundled
            // drawable.
            if (category.isIconReplaceable()) {
                icon.load(category.iconUrl, ImageSize.SIZE_28DP)
            } else {
                val iconRes = if (!category.isIconReplaceable()) {
                    // Maps iconType to a bundled 28dp drawable, for example "gift" to
                    // ic_not_gift_28; an unknown or null type gives 0.
                    when (category.iconType) {
                        "suggested_post_published" -> R.drawable.ic_not_suggested_post_published_28
                        "invite_group_accepted" -> R.drawable.ic_not_invite_group_accepted_28
                        "transfer_money" -> R.drawable.ic_not_transfer_money_28
                        "transfer_votes" -> R.drawable.ic_not_transfer_votes_28
                        "ads" -> R.drawable.ic_not_ads_28
                        "interesting" -> R.drawable.ic_not_interesting_28
                        "birthday" -> R.drawable.ic_not_birthday_28
                        "invite_group" -> R.drawable.ic_not_invite_group_28
                        "invite_app" -> R.drawable.ic_not_invite_app_28
                        "new_post" -> R.drawable.ic_not_new_post_28
                        "event" -> R.drawable.ic_not_event_28
                        "reply" -> R.drawable.ic_not_reply_28
                        "follow" -> R.drawable.ic_not_follow_28
                        "friend_found" -> R.drawable.ic_not_friend_found_28
                        "friend_accepted" -> R.drawable.ic_not_friend_accepted_28
                        "friend_suggest" -> R.drawable.ic_not_friend_suggest_28
                        "comment" -> R.drawable.ic_not_comment_28
                        "voting" -> R.drawable.ic_not_voting_28
                        "gift" -> R.drawable.ic_not_gift_28
                        "like" -> R.drawable.ic_not_like_28
                        "live" -> R.drawable.ic_not_live_28
                        "message" -> R.drawable.ic_not_message_28
                        "mention" -> R.drawable.ic_not_mention_28
                        "cancel" -> R.drawable.ic_not_cancel_28
                        "podcast" -> R.drawable.ic_not_podcast_28
                        "photo_tag" -> R.drawable.ic_not_photo_tag_28
                        "repost" -> R.drawable.ic_not_repost_28
                        "wall" -> R.drawable.ic_not_wall_28
                        "story_reply" -> R.drawable.ic_not_story_reply_28
                        "transfer_money_cancelled" -> R.drawable.ic_not_transfer_money_cancelled_28
                        else -> 0
                    }
                } else {
                    0
                }
                // 0 means no drawable, so the view is cleared instead of keeping the icon of a
                // category bound earlier to this recycled row.
                if (iconRes != 0) {
                    icon.loadResource(iconRes)
                } else {
                    icon.clear()
                }
            }
            title.text = category.label
            // The subtitle uses the enabled setting's label first, then a non-empty description,
            // and otherwise hides the subtitle container.
            val enabledSetting = category.enabledSetting
            if (enabledSetting != null) {
                subtitleContainer.visibility = View.VISIBLE
                description.text = enabledSetting.label
                // INVISIBLE rather than GONE keeps the muted icon's space in the row when it is
                // not shown.
                mutedIcon.visibility = if (category.isPushEmpty() && category.isPushOff()) View.VISIBLE else View.INVISIBLE
            } else if (category.description.isNullOrEmpty()) {
                // A category with no enabled setting and a null or "" description shows only its
                // icon and title.
                subtitleContainer.visibility = View.GONE
            } else {
                subtitleContainer.visibility = View.VISIBLE
                description.text = category.description
                mutedIcon.visibility = View.INVISIBLE
            }
        } else {
            // A null category blanks the icon and texts so nothing from an earlier bind remains on
            // the row.
            icon.clear()
            title.text = ""
            description.text = ""
        }
    }
}
