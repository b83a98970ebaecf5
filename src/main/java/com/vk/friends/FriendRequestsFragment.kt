package com.vk.friends

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.vk.api.base.ApiCallback
import com.vk.api.execute.FriendRequests
import com.vk.api.execute.FriendRequestsNotificationsRequest
import com.vk.api.execute.FriendsAddRequest
import com.vk.api.execute.FriendsDeleteRequest
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.profile.ui.ProfileActivities
import com.vk.stats.StatsHelper
import com.renrero.next.R
import com.renrero.next.RequestUserProfile
import com.renrero.next.UserProfile
import com.renrero.next.data.Friends
import com.renrero.next.data.VKList
import com.renrero.next.fragments.PaddedListFragment
import com.renrero.next.ui.holder.FriendRequestViewHolder
import com.renrero.next.ui.recyclerview.SpanSizeLookup
import me.brasavel.appkit.views.UsableRecyclerView

/**
 * The user's incoming friend requests (execute.getFriendRequestsNotifications), with their mutual friends
 * among the user's own; a row's buttons accept (friends.add) or decline (friends.delete) a request.
 */
class FriendRequestsFragment : PaddedListFragment<RequestUserProfile>(30), FriendRequests.FriendUserSource {
    private val adapter = RequestsAdapter()

    override fun getUsers(): ArrayList<UserProfile> = ArrayList<UserProfile>().also { Friends.getFriends(it) }

    override fun loadPage(offset: Int, count: Int) {
        FriendRequestsNotificationsRequest(this, count, offset).setCallback(object : ApiCallback<Any> {
            override fun onError(ex: VKApiExecutionException) = this@FriendRequestsFragment.onError(ex)

            @Suppress("UNCHECKED_CAST")
            override fun onSuccess(result: Any) = onDataLoaded(result as VKList<RequestUserProfile>)
        }).exec()
    }

    override fun getRecyclerAdapter(): RecyclerView.Adapter<*> = adapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setTitle(R.string.friend_requests)
        loadData()
    }

    private fun onAction(item: RequestUserProfile, accept: Boolean, position: Int) {
        (if (accept) FriendsAddRequest(item.uid, null) else FriendsDeleteRequest(item.uid)).subscribeQuietly()
        item.result = accept
        adapter.notifyItemChanged(position)
    }

    private inner class RequestsAdapter : UsableRecyclerView.a_2(), SpanSizeLookup {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                FriendRequestViewHolder(parent, StatsHelper.getRequestsSource()).setListeners(
                        { ProfileActivities.ProfileBuilder(it.uid).open(activity) }, { item, accept, position -> onAction(item, accept, position) })

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = (holder as FriendRequestViewHolder).bindItem(items[position])

        override fun getItemCount() = items.size

        override fun getSpanSize(position: Int) = 6
    }
}
