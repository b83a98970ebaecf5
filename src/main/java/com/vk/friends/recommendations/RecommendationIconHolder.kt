/*
 * Renders one recommendation row: an icon and a title from an Item, plus up to three user avatars.
 * A click starts the action that matches the item's id: people search, the nearby screen after
 * location permission, a dialog after camera permission, or link sharing. The companion factories
 * build the search, location and QR items with their ids.
 */
package com.vk.friends.recommendations

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.setClickListenerSafe
import com.vk.imageloader.view.VKImageView
import com.vk.permission.PermissionHelper
import com.vk.search.fragment.DiscoverSearchFragment
import com.vk.sharing.SharingBuilder2
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.fragments.BaseDialogFragment
import com.renrero.next.ui.holder.BaseViewHolder

class RecommendationIconHolder(val fragment: BaseFragment, parent: ViewGroup) : BaseViewHolder<Any>(R.layout.friends_recommendations_icon_item, parent), View.OnClickListener {
    companion object {
        private val ACTION_SEARCH = 0
        private val ACTION_LOCATION = 1
        private val ACTION_QR = 2
        private val ACTION_SHARE = 3

        fun createSearchItem(): Item {
            return Item(Item.Type.ICON_TEXT, ACTION_SEARCH, R.drawable.ic_search_24, R.string.friends_recommendations_find_by_name)
        }

        fun createLocationItem(): Item {
            return Item(Item.Type.ICON_TEXT_USERS, ACTION_LOCATION, R.drawable.ic_locate_24, R.string.friends_recommendations_find_by_location)
        }

        fun createQrItem(): Item {
            return Item(Item.Type.ICON_TEXT, ACTION_QR, R.drawable.ic_qr_24, R.string.friends_recommendations_find_by_qr_code)
        }
    }

    /**
     * bindUsers fills these three avatar slots in order.
     */
    private val iconViews: List<VKImageView> = listOf<VKImageView>(
            this.itemView.findViewById(R.id.icon1),
            this.itemView.findViewById(R.id.icon2),
            this.itemView.findViewById(R.id.icon3))
    private val icon: ImageView = this.itemView.findViewById(R.id.icon)!!
    private val title: TextView = this.itemView.findViewById(R.id.title)!!

    init {
        this.itemView.setClickListenerSafe(this)
    }

    /**
     * Example: with two users, slots 0 and 1 show their photos and slot 2 is hidden. The method
     * returns the holder so calls can be chained.
     */
    fun bindUsers(users: List<UserProfile>): RecommendationIconHolder {
        val size = this.iconViews.size

        for (i in 0 until size) {
            if (users.size <= i) {
                this.iconViews[i].visibility = View.GONE
            } else {
                // The slot must be shown again because a recycled holder may
                // have hidden it earlier.
                this.iconViews[i].visibility = View.VISIBLE
                this.iconViews[i].load(users[i].photo)
            }
        }

        return this
    }

    override fun bind(data: Any?) {
        val item = data as Item
        // A resource id of 0 means no icon. The image is cleared so a recycled holder does not
        // keep showing the previous one.
        if (item.icon != 0) {
            this.icon.setImageResource(item.icon)
        } else {
            this.icon.setImageDrawable(null)
        }

        if (item.title != 0) {
            this.title.setText(item.title)
        } else {
            this.title.text = null
        }

    }

    override fun onClick(view: View) {
        // The item is the one set by the last bind.
        val id = (this.item as Item).id
        if (id == ACTION_SEARCH) {
            DiscoverSearchFragment.Builder().setPeopleTab().start(view.context)
        } else if (id == ACTION_LOCATION) {
            val context = view.context
            val activity = this.context as Activity
            // The nearby screen opens only once permission is granted. A refusal does nothing,
            // because the denied callback is null.
            PermissionHelper.requestPermissionsWithCallbacks(activity, PermissionHelper.locationPermissions, R.string.permissions_location, R.string.permissions_location, { FriendsSuggestNearbyFragment.NearbyFragmentBuilder().start(context) }, null)
        } else if (id == ACTION_QR) {
            val activity = this.context as Activity
            // The dialog is shown only after camera permission is granted, using the fragment's
            // fragmentManager with the tag "qrcode_dlg".
            PermissionHelper.requestPermissionsWithCallbacks(activity, PermissionHelper.cameraPermissions, R.string.permissions_camera, R.string.permissions_camera, { BaseDialogFragment().showDialog(fragment.fragmentManager, "qrcode_dlg") }, null)
        } else if (id == ACTION_SHARE) {
            val context = view.context
            // The !! makes a share item without a link throw here.
            val link = (this.item as Item).link!!
            SharingBuilder2.shareLink(context, link)
        }

    }

}
