/*
 * Lists suggested user profiles, with an optional contacts placeholder row at headerPosition that
 * shifts every later profile down one row. Profile rows either hide a suggestion or toggle a
 * subscription; both change the shared list or the bound profile at once and send the matching
 * request. The placeholder row asks for contacts permission and, once it is granted, turns on sync
 * and shows its granted view. listener is told about removals and about the list becoming empty.
 */
package com.vk.newsfeed.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.api.execute.HideSuggestion
import com.vk.lists.BaseListAdapter
import com.vk.newsfeed.holders.PlaceholderHolder
import com.vk.newsfeed.holders.ProfileHolder
import com.vk.permission.PermissionHelper
import com.renrero.next.ContactsSyncAdapterService
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.api.execute.SetSubscriptionStatus
import com.renrero.next.data.Analytics

class ProfileListAdapter : BaseListAdapter<UserProfile, RecyclerView.ViewHolder> {
    var headerPosition = -1 // Position of the contacts placeholder item, negative if none
    var placeholderShown: Boolean = false // Contacts access already granted?

    var listener: ItemListener?=null

    /**
     * Handed to each ProfileHolder on bind.
     */
    var sourceRef: String? = null

    /** The profiles themselves (the observable list's own), changed in place with a full notify. */
    private val mItems get() = items.items

    interface ItemListener {
        fun onItemRemoved(profile: UserProfile)

        fun onEmpty()
    }

    /**
     * placeholderShown starts true when contacts sync is already enabled.
     */
    constructor() : this(ContactsSyncAdapterService.isSyncEnabled())

    private constructor(placeholderShown: Boolean) {
        this.placeholderShown = placeholderShown
        // Stable ids are the profile uids from getItemId.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        // The placeholder counts only if headerPosition is set and not past the list; for example,
        // 3 profiles with headerPosition 2 give 4 rows, while headerPosition 5 gives 3.
        return if (headerPosition < 0 || mItems.size < headerPosition) {
            mItems.size
        } else mItems.size + 1
    }

    /**
     * Rows after the placeholder map back by one; the placeholder and any position without a
     * profile get id 0.
     */
    override fun getItemId(position: Int): Long {
        if (position != headerPosition) {
            (getItem(if (headerPosition >= 0 && position >= headerPosition) position - 1 else position))?.let {
                return it.uid.toLong()
            }
        }
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == headerPosition) {
            0
        } else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            1 -> {
                var position = position
                // Skips the placeholder to get the list index; for example, with headerPosition 1,
                // row 3 binds profile 2.
                if (headerPosition >= 0 && position >= headerPosition) {
                    position -= 1
                }

                if (holder is ProfileHolder) {

                    val item = getItem(position) as UserProfile

                    holder.bind(item,sourceRef)
                }

            }
            else -> {
                val placeholderHolder = holder as PlaceholderHolder
                // Shows the request button until access is marked granted, and the granted view
                // after that.
                if (placeholderShown) {
                    placeholderHolder.requestButton.setVisibility(View.GONE)
                    placeholderHolder.grantedView.setVisibility(View.VISIBLE)
                } else {
                    placeholderHolder.requestButton.setVisibility(View.VISIBLE)
                    placeholderHolder.grantedView.setVisibility(View.GONE)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when {
            viewType != 0 -> {
                val holder: ProfileHolder = ProfileHolder(parent)
                holder.removeButton.setOnClickListener({
                    // Removes the profile and redraws every row, then tells the listener and sends
                    // HideSuggestion with no call method set.
                    mItems.remove(holder.item)
                    notifyDataSetChanged()
                    if (mItems.isEmpty()) {
                        listener?.onEmpty()
                    } else {
                        listener?.onItemRemoved(holder.item)
                    }
                    HideSuggestion(holder.item.uid).setCallMethod(null).subscribeQuietly()
                })
                holder.subscribeButton.setOnClickListener({
                    // Status 2 or -2 marks a request in flight, so taps are ignored until it ends.
                    if (holder.item.subscriptionStatus == 2 || holder.item.subscriptionStatus == -2) return@setOnClickListener
                    val targetSubscription: Boolean
                    // A tap from status 0 subscribes and a tap from any other status unsubscribes;
                    // the pending status is shown before the request is sent.
                    if (holder.item.subscriptionStatus == 0) {
                        targetSubscription = true

                        // Pending state
                        holder.item.subscriptionStatus = 2
                        holder.rebind()
                    } else {
                        targetSubscription = false

                        // Pending state
                        holder.item.subscriptionStatus = -2
                        holder.rebind()
                    }
                    // On success the status becomes 1 if subscribing and 0 if not; on failure it
                    // takes the opposite value, so a failed subscribe returns to 0.
                    createSubscriptionRequest(holder.item.uid, targetSubscription).observe().subscribe({
                        // Success
                        holder.item.subscriptionStatus = if (targetSubscription) 1 else 0
                        holder.rebind()
                    }, { throwable ->
                        // Failure
                        holder.item.subscriptionStatus = if (!targetSubscription) 1 else 0
                        holder.rebind()
                    })
                })
                return holder
            }
            else -> {
                val holder = PlaceholderHolder(parent)
                holder.requestButton.setOnClickListener({
                    // No callback is given for denial.
                    PermissionHelper.requestPermissionsForContext(parent.context, PermissionHelper.contactsPermissions, R.string.permissions_contacts, R.string.permissions_contacts, {
                        ContactsSyncAdapterService.enableSync()
                        // Set before notifyItemChanged so that the rebind shows the granted view.
                        placeholderShown = true
                        notifyItemChanged(holder.layoutPosition)
                    }, null)
                })
                return holder
            }
        }
    }

    companion object {
        @JvmStatic
        fun createSubscriptionRequest(id: Int, subscribe: Boolean): SetSubscriptionStatus {
            Analytics.trackSubscriptionChange()
            return SetSubscriptionStatus.create(id, subscribe)
        }
    }
}
