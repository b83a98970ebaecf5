/*
 * Sets up the profile header row: it creates a ProfileHeaderView, wires its buttons and photo
 * gestures to the presenter, picks which photo state to show, and loads the photo image.
 * createHolder passes in attachListener only when the view is created, and bind sets listeners,
 * clickability and visibility again each time. Photo loading is put off until the header's next
 * pre-draw, and a photo URL sized to the screen density is used.
 */
package com.vk.profile.adapter.items

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.vk.core.util.Screen
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.presenter.ProfilePresenter
import com.vk.profile.ui.ProfileActivities
import com.vk.profile.ui.header.CommunityInfoItem
import com.vk.profile.ui.header.ProfileHeaderView
import com.vk.profile.utils.ProfileUtils
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.ui.holder.BaseViewHolder

class UserHeaderItem(
        val profile: ExtendedUserProfile,
        val presenter: ProfilePresenter,
        private val buttonsClickListener: View.OnClickListener
) : BaseInfoItem() {
    /**
     * Holds whatever value setViewType last stored; getViewType returns it unchanged, starting at
     * 0.
     */
    private var height = 0

    override fun getViewType(): Int = height

    override fun setViewType(value: Int) {
        this.height = value
    }

    /**
     * Width tier 0 maps to -23 and any other tier to -24, so each tier gets its own holder pool.
     */
    override fun getLayoutType(): Int = if (ProfileActivities.widthTier == 0) -23 else -24

    /**
     * Read only in createHolder, so it must be assigned before the holder is created to reach the
     * view.
     */
    var attachListener: ((CommunityInfoItem) -> Unit)? = null

    override fun createHolder(parent: ViewGroup): BaseViewHolder<out BaseInfoItem> {
        val view = create(parent)
        view.setOnAttachViewListener(attachListener)
        return HeaderHolder(view)
    }

    class HeaderHolder(val headerView: ProfileHeaderView) : BaseViewHolder<UserHeaderItem>(headerView) {
        val photoUrl: String
            get() {
                // With no photo object the plain avatar URL is used; otherwise a density above 2
                // asks for an image 807 wide, and a density of 2 or less asks for one 604 wide.
                val photo = item.profile.photoObject ?: return item.profile.avatarUrl
                return if (Screen.density() > 2f) {
                    photo.getImageByWidth(807).url
                } else {
                    photo.getImageByWidth(604).url
                }
            }

        override fun bind(header: UserHeaderItem) {
            headerView.setButtonsClick(header.buttonsClickListener)
            // A tap opens the photo menu when the photo may be edited, and opens the photo
            // otherwise.
            headerView.profilePhoto.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (ProfileUtils.canEditPhoto(header.profile)) {
                        header.presenter.showPhotoMenu(header.profile.hasPhoto)
                    } else {
                        header.presenter.openPhoto(headerView.context)
                    }
                }
            })
            // The long press for opening the photo is only registered when the photo may be
            // edited.
            if (ProfileUtils.canEditPhoto(header.profile)) {
                headerView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View): Boolean {
                        header.presenter.openPhoto(headerView.context)
                        return true
                    }
                })
            }
            // Both flags are set in each branch so a reused holder does not keep the previous
            // profile's state.
            if (ProfileUtils.isPhotoDisabled(header.profile)) {
                headerView.profilePhoto.setClickable(false)
                headerView.profilePhoto.setLongClickable(false)
            } else {
                headerView.profilePhoto.setClickable(true)
                headerView.profilePhoto.setLongClickable(true)
            }
            // A deactivated profile takes priority over the no-photo stub, and only a profile with
            // a photo reaches the loading path.
            if (header.profile.isDeactivated()) {
                headerView.hidePhoto()
                headerView.deactivatedStub.show()
            } else if (!header.profile.hasPhoto) {
                headerView.noPhotoStub.show()
            } else {
                headerView.showPhoto()

                // The photo is loaded once the header is about to be drawn
                val viewTreeObserver = headerView.getViewTreeObserver()
                viewTreeObserver?.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    override fun onPreDraw(): Boolean {
                        // Removing the listener first means the load runs only on the first
                        // pre-draw; returning true lets that frame draw.
                        headerView.viewTreeObserver.removeOnPreDrawListener(this)
                        headerView.loadPhoto(photoUrl)
                        return true
                    }
                })
            }
            // The profile itself is applied last, after the photo state and listeners are set.
            headerView.setProfile(header.profile)
        }

    }

    companion object {
        private fun create(parent: ViewGroup): ProfileHeaderView {
            val view = ProfileHeaderView.create(parent.context)

            view.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            )
            return view
        }
    }
}
