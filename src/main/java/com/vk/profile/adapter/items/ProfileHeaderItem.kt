/*
 * Binds a community profile to the ProfileHeaderView at the top of the profile list: pay badge,
 * name with an optional verification icon, status, cover, photo and action buttons. The item
 * carries the presenter and a click listener, which the holder wires into the header on each bind.
 * Which controls appear depends on whether the user has joined the community and whether it is
 * open. Most handlers call back into the presenter.
 */
package com.vk.profile.adapter.items

import android.view.View
import android.view.ViewGroup
import com.vk.common.utils.VerifyInfoHelper
import com.vk.core.util.ContextUtils
import com.vk.emoji.EmojiManager
import com.vk.extensions.whenLaidOut
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.presenter.CommunityProfilePresenter
import com.vk.profile.ui.ProfileActivities
import com.vk.profile.ui.header.CommunityInfoItem
import com.vk.profile.ui.header.ProfileHeaderView
import com.vk.profile.utils.ProfileUtils
import com.renrero.next.R
import com.renrero.next.ViewUtils
import com.renrero.next.api.CommunityProfile
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.data.Groups
import com.renrero.next.ui.holder.BaseViewHolder

/**
 * Элемент с информацией профиля
 */
internal class ProfileHeaderItem(private val profile: ExtendedUserProfile, val presenter: CommunityProfilePresenter, private val clickListener: View.OnClickListener?) : BaseInfoItem() {
    /**
     * Read only in createHolder, so it must be set before the header view is created; later
     * changes do not reach existing headers.
     */
    var onAttachListener: ((CommunityInfoItem) -> Unit)? = null

    override fun createHolder(parent: ViewGroup): BaseViewHolder<ProfileHeaderItem> {
        val headerView = ProfileHeaderView.create(parent.context).apply { setOnAttachViewListener(onAttachListener) }
        return ProfileHeaderHolder(headerView)
    }

    override fun getLayoutType(): Int {
        // A non-zero widthTier yields view type 24 instead of 23, so headers built for one width
        // tier are not reused for the other.
        return if (ProfileActivities.widthTier != 0) {
            24
        } else {
            23
        }
    }

    class ProfileHeaderHolder(val headerView: ProfileHeaderView) : BaseViewHolder<ProfileHeaderItem>(headerView) {
        override fun bind(`object`: ProfileHeaderItem) {
            // The cast throws if the item was built with a profile that is not a CommunityProfile.
            val profile = `object`.profile as CommunityProfile
            if (profile.hasPayBadge) {
                headerView.label?.apply {
                    text = ContextUtils.getImageSpan(itemView.context, R.drawable.vk_pay_badge_14)
                    visibility = View.VISIBLE
                }
            } else {
                headerView.label?.visibility = View.GONE
            }
            headerView.reset()
            val fullName = profile.user.fullName
            val sFullName = EmojiManager.getInstance().replaceEmoji(fullName)
            if (profile.user.verifyInfo.isVerified) {
                headerView.setNameWithBadge(sFullName, VerifyInfoHelper.getVerifyIcon(profile.user.verifyInfo, itemView.context))
            } else {
                val nameView = headerView.profileName
                nameView.setText(sFullName)
            }
            val status = EmojiManager.getInstance().replaceEmoji(profile.status)
            if (status.isNullOrEmpty()) {
                headerView.lastSeen.visibility = View.GONE
            } else {
                headerView.lastSeen.visibility = View.VISIBLE
                headerView.lastSeen.text = status
            }
            headerView.lastSeen.isSelected = true
            headerView.setProfile(profile)
            headerView.setButtonsClick(`object`.clickListener)

            ViewUtils.setVisibility(headerView.groupCover, if (profile.hasCover()) View.VISIBLE else View.GONE)
            // The cover image is only loaded for communities the user has not joined; its size is
            // picked from the view's measuredWidth inside whenLaidOut.
            if (!profile.isJoined() && profile.hasCover()) {
                headerView.groupCover?.whenLaidOut {
                    val imageSize = profile.coverPhoto.getImageByWidth(measuredWidth)
                    headerView.groupCover.load(imageSize.url)
                }
            }
            // Cleared first so a recycled header does not keep the admin long-click from a
            // previous bind.
            headerView.setOnLongClickListener(null)
            if (profile.isJoined()) {
                headerView.hideActions()
                headerView.actionButton.show()
            } else if (!profile.isOpen) {
                headerView.addButton.show()
                headerView.profilePhoto.setOnClickListener {
                    if (ProfileUtils.isPhotoClickable(profile)) `object`.presenter.onProfilePhotoClick(false)
                }
            } else {
                headerView.reset()
                // An open community one is not in (or has left) is joined from its add button.
                if (profile.memberStatus == 0) headerView.addButton.show()
                headerView.profilePhoto.load(profile.photo)
                headerView.profilePhoto.setOnClickListener {
                    // In this branch profile.isOpen is always true, so a clickable photo opens
                    // with true; otherwise photos are loaded instead.
                    if (ProfileUtils.isPhotoClickable(profile)) {
                        `object`.presenter.onProfilePhotoClick(profile.isOpen)
                    } else
                        `object`.presenter.loadPhotos(itemView.context)
                }
                // Admins of the community, checked with the negated user uid, can also load photos
                // with a long press.
                if (Groups.isGroupAdmin(-profile.user.uid)) {
                    headerView.setOnLongClickListener {
                        `object`.presenter.loadPhotos(itemView.context)
                        true
                    }
                }
            }
        }
    }
}
