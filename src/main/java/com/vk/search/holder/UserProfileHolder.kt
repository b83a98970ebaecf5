/*
 * Shows one profile in search results, with a description subtitle and an action icon whose
 * meaning depends on the profile. For a non-friend, the icon sends a friend request when the uid
 * is positive; otherwise it subscribes to the group whose id is the negated uid. For a friend who
 * can be written to, the icon opens a dialog. When a request succeeds, the search adapter is asked
 * to mark the matching item's profile as a friend. bindSearchItem stores the item's referrer
 * before binding, and both the row tap and the requests read that stored referrer.
 */
package com.vk.search.holder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.vk.api.execute.FriendsAddRequest
import com.vk.api.search.AddRecentsRequest
import com.vk.common.links.openDialog
import com.vk.core.extensions.withLoadingDialogDefaults
import com.vk.core.util.ToastUtils
import com.vk.dto.discover.search.SearchProfileItem
import com.vk.extensions.findViewAndSetClickAction
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.profile.ui.ProfileActivities
import com.vk.search.adapter.SearchAdapterBase
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.api.groups.GroupSubscribeRequest
import com.renrero.next.ui.holder.UserHolder
import com.renrero.next.utils.L

class UserProfileHolder(val searchListener: SearchAdapterBase?, parent: ViewGroup, private val onClick: ((UserProfile) -> Unit)? = null) : UserHolder<UserProfile>(parent, R.layout.discover_search_item, true, false, false) {

    companion object {

        private fun addFriendOrJoin(holder: UserProfileHolder, profile: UserProfile?) {
            if (profile != null) {
                // The friend request's result is mapped to true so both branches go through the
                // same loading-dialog subscription.
                val observable = if (profile.uid > 0)
                    FriendsAddRequest(profile.uid, null).setReferrer(holder.referrer).observe().map { true }
                else
                    GroupSubscribeRequest(-profile.uid, false, holder.referrer).observe()
                observable.withLoadingDialogDefaults(holder.itemView.context).subscribe({
                    // The predicate matches a SearchProfileItem holding an equal profile. The
                    // transform sets isFriend on that profile and returns the same item, so a
                    // rebind can switch the icon.
                    holder.searchListener?.updateFirst({
                        it is SearchProfileItem && profile == it.profile
                    }, {
                        (it as SearchProfileItem).profile?.isFriend = true
                        it
                    })
                }) { e ->
                    if (e is VKApiExecutionException && e.code == 15) ToastUtils.show(R.string.page_blacklist)
                    else ToastUtils.show(R.string.common_network_error)
                }
            }
        }
    }

    private var actionIcon: ImageView? = null
    private var referrer: String? = null

    override fun showsVerifiedBadge(): Boolean = false

    init {
        // The icon acts on the currently bound item. A non-friend gets the add or join request,
        // and a friend who can be written to gets a dialog. Otherwise the tap does nothing, which
        // matches the hidden icon from bind.
        actionIcon = itemView.findViewAndSetClickAction<View>(R.id.iv_action) {
            if (!item.isFriend)
                addFriendOrJoin(this@UserProfileHolder, item)
            else if (item.canWrite()) {
                openDialog(itemView.context, item.uid, true)
            }
        } as ImageView

        // The tap sends a recents request whose errors are ignored, runs the optional callback,
        // then opens the profile with the stored referrer.
        setItemClickListener {
            item?.let {
                AddRecentsRequest(it.uid).observe().subscribe({
                    L.d("Profile successfully added to recents")
                }, { })
                onClick?.invoke(it)

                ProfileActivities.ProfileBuilder(it.uid)
                        .setReferrer(referrer)
                        .start(parent.context)
            }
        }
    }

    override fun bind(item: UserProfile) {
        super.bind(item)
        // A null or empty description hides the subtitle completely.
        if (!TextUtils.isEmpty(item.description)) {
            subtitle?.text = item.description
            subtitle?.visibility = View.VISIBLE
        } else {
            subtitle?.visibility = View.GONE
        }

        // The icon choice mirrors the click handler. Non-friends get add-user for a positive uid
        // and the plain add icon otherwise, writable friends get the message icon, and in every
        // other case the icon is hidden but keeps its space.
        if (!item.isFriend) {
            actionIcon?.visibility = View.VISIBLE
            if (item.uid > 0) {
                actionIcon?.setImageResource(R.drawable.ic_user_add_outline_28)
            } else {
                actionIcon?.setImageResource(R.drawable.ic_add_outline_28)
            }
        } else if (item.canWrite()) {
            actionIcon?.visibility = View.VISIBLE
            actionIcon?.setImageResource(R.drawable.ic_message_outline_28)
        } else {
            actionIcon?.visibility = View.INVISIBLE
        }
    }

    fun bindSearchItem(searchItem: SearchProfileItem) {
        referrer = searchItem.referrer
        bindItem(searchItem.profile)
    }
}
