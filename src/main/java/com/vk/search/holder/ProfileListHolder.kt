/*
 * Shows a horizontally scrolling row of profiles inside a single search list item. The outer
 * holder's view is itself a RecyclerView with a horizontal LinearLayoutManager. bind passes the
 * item's profiles and referrer to the inner adapter, which creates one inner item holder per
 * position. Tapping a profile opens its profile screen with that referrer, sends a request to add
 * it to recents, and then calls the optional callback given to the constructor.
 */
package com.vk.search.holder

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.api.search.AddRecentsRequest
import com.vk.core.util.Screen
import com.vk.dto.discover.search.SearchProfileListItem
import com.vk.extensions.findViewAndSetClickAction
import com.vk.imageloader.view.VKImageView
import com.vk.profile.ui.ProfileActivities
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.ViewUtils
import com.renrero.next.utils.L
import kotlin.math.max

class ProfileListHolder(parent: ViewGroup, private val onProfileClick: ((UserProfile) -> Unit)? = null) : RecyclerView.ViewHolder(RecyclerView(parent.context)){

    private val adapter = ProfileListAdapter()

    init {
        (itemView as RecyclerView).layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
        (itemView as RecyclerView).clipToPadding = false
        // Side padding is the standard list padding less 12dp, floored at zero so it never goes
        // negative. For example, a 16dp standard padding gives 4dp on each side. Because
        // clipToPadding is off, items still draw into that padding while scrolling.
        val offset = max(0, (itemView as RecyclerView).context.resources.getDimension(R.dimen.standard_list_item_padding).toInt() -
                Screen.dp(12))
        itemView.setPadding(offset, 0, offset, 0)
        (itemView as RecyclerView).adapter = adapter
    }

    fun bind(item: SearchProfileListItem) {
        adapter.updateData(item.profiles, item.referrer)
    }

    private inner class ProfileListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private var profiles: List<UserProfile>? = null
        private var referrer: String? = null

        /**
         * Replaces the whole list and referrer, then redraws every item. A null list counts as
         * empty through getItemCount.
         */
        fun updateData(newProfiles: List<UserProfile>?, ref: String?) {
            profiles = newProfiles
            referrer = ref
            notifyDataSetChanged()
        }

        override fun getItemCount() = profiles?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ProfileItemHolder(parent)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ProfileItemHolder).bind(profiles?.get(position), referrer)
        }
    }

    private inner class ProfileItemHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.discover_search_list_item, parent, false)) {

        private var profile: UserProfile? = null
        private var referrer: String? = null
        private val photoView: VKImageView = itemView.findViewAndSetClickAction<View>(R.id.iv_photo) as VKImageView
        private val titleView: TextView = itemView.findViewAndSetClickAction<View>(R.id.tv_title) as TextView
        private val verifiedIcon: ImageView = itemView.findViewAndSetClickAction<View>(R.id.iv_verified) as ImageView

        init {
            // The listener reads the profile when the tap happens, so it acts on whatever was
            // bound last. If no profile is bound, the tap does nothing.
            itemView.setOnClickListener {
                profile?.let {
                    ProfileActivities.ProfileBuilder(it.uid)
                            .setReferrer(referrer)
                            .start(parent.context)
                    // Only a successful result is logged; errors go to an empty handler and are
                    // ignored.
                    AddRecentsRequest(profile?.uid ?: 0).toUiObservable().subscribe({
                        L.d("Profile successfully added to recents")
                    }, { })
                    onProfileClick?.invoke(profile!!)
                }
            }
        }

        /**
         * A null profile clears the photo, title and badge, so a reused view shows nothing stale.
         */
        fun bind(profile: UserProfile?, ref: String?) {
            this.profile = profile
            this.referrer = ref
            if (profile != null) {
                photoView.load(profile.photo)
                titleView.text = profile.fullName
                if (profile.verifyInfo.hasBadge()) {
                    verifiedIcon.visibility = View.VISIBLE

                    // A profile that is both trending and verified gets the fire-verified icon,
                    // trending alone gets the fire icon, and any other badge holder gets the plain
                    // verified icon.
                    val drawableRes = when {
                        profile.verifyInfo.isTrending() && profile.verifyInfo.isVerified -> R.drawable.ic_fire_verified_border_20
                        profile.verifyInfo.isTrending() -> R.drawable.ic_fire_border_20
                        else -> R.drawable.ic_verified_border_20
                    }

                    verifiedIcon.background = ViewUtils.getDrawable(itemView.context, drawableRes)
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space in the layout, so titles
                    // line up across items.
                    verifiedIcon.visibility = View.INVISIBLE
                }
            } else {
                photoView.clear()
                titleView.text = ""
                verifiedIcon.visibility = View.INVISIBLE
            }
        }
    }
}
