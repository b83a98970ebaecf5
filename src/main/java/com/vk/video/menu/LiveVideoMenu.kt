/*
 * Builds the menu for a live video from the flags, always through the icon overload, so the dialog
 * shows icons. Rows appear in the order of the calls here. When shareOnly is set, the menu is just
 * share and copy link. Otherwise it lists add, share, a notification toggle, hide or unhide from
 * recommendations, copy link, report and remove, each included or left out by the flags.
 */
package com.vk.video.menu

import android.content.Context
import com.renrero.next.R

class LiveVideoMenu(context: Context, shareOnly: Boolean, isAdded: Boolean, isHiddenFromRecommendations: Boolean,
                    showShare: Boolean, notificationsUnavailable: Boolean, notificationsBlocked: Boolean) : ActionsDialogFragment.Builder() {
    init {
        if (shareOnly) {
            val removeString: String = context.getString(R.string.live_video_menu_share)
            addAction(R.id.live_video_repost, R.drawable.ic_share_24, R.color.cool_grey, removeString)
            val copyText: String = context.getString(R.string.copy_link)
            addAction(R.id.live_video_copy, R.drawable.ic_copy_24, R.color.cool_grey, copyText)
        } else {

            // Add sits at the top and remove at the bottom; isAdded selects exactly one of them.
            if (!isAdded) {
                val addString: String = context.getString(R.string.video_add_to_added)
                addAction(R.id.live_video_save_to_my_videos, R.drawable.ic_add_24, R.color.cool_grey, addString)
            }

            if (showShare) {
                val removeString: String = context.getString(R.string.live_video_menu_share)
                addAction(R.id.live_video_repost, R.drawable.ic_share_24, R.color.cool_grey, removeString)
            }

            // When notifications are unavailable, there is no row for them. Otherwise the row
            // offers the opposite of the current state: unblock when blocked, block when not.
            if (!notificationsUnavailable) {
                if (notificationsBlocked) {
                    val removeString: String = context.getString(R.string.live_video_menu_unblock_notifications)
                    addAction(R.id.live_video_unblock_notifications, R.drawable.ic_notification_24, R.color.cool_grey, removeString)
                } else {
                    val addString: String = context.getString(R.string.live_video_menu_block_notifications)
                    addAction(R.id.live_video_block_notifications, R.drawable.ic_notification_24, R.color.cool_grey, addString)
                }
            }

            // Exactly one of hide or unhide is always present, each with its own action id.
            if (isHiddenFromRecommendations) {
                val removeString: String = context.getString(R.string.live_unhide_from_recommendations)
                addAction(R.id.live_video_remove_ban, R.drawable.ic_cancel_24, R.color.cool_grey, removeString)
            } else {
                val addString: String = context.getString(R.string.live_hide_from_recommendations)
                addAction(R.id.live_video_add_ban, R.drawable.ic_cancel_24, R.color.cool_grey, addString)
            }

            val copyText: String = context.getString(R.string.copy_link)
            addAction(R.id.live_video_copy, R.drawable.ic_copy_24, R.color.cool_grey, copyText)

            val reportText: String = context.getString(R.string.report_content)
            addAction(R.id.live_video_report, R.drawable.ic_report_24, R.color.cool_grey, reportText)

            if (isAdded) {
                val removeString: String = context.getString(R.string.video_remove_from_added)
                addAction(R.id.live_video_remove_from_my_videos, R.drawable.ic_delete_24, R.color.cool_grey, removeString)
            }
        }
    }
}
