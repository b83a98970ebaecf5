/*
 * onCreateView builds a linear paginated list and binds a PaginationHelper with 30 rows a page.
 * The helper asks loadNext or reload for each page and passes the result to onNewData, which fills
 * the adapter. The fragment is also the request's FriendUserSource and gives it the user's
 * friends. A row's action sends its request and marks the row at once.
 */
package com.vk.friends

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.execute.FriendRequests
import com.vk.api.execute.FriendRequestsNotificationsRequest
import com.vk.api.execute.FriendsAddRequest
import com.vk.api.execute.FriendsDeleteRequest
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.setupBackButton
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.profile.ui.ProfileActivities
import com.renrero.next.R
import com.renrero.next.RequestUserProfile
import com.renrero.next.UserProfile
import com.renrero.next.callbacks.ActionListener
import com.renrero.next.callbacks.Consumer
import com.renrero.next.data.Friends
import com.renrero.next.data.VKList
import com.renrero.next.utils.L
import io.reactivex.Observable

/**
 * The user's incoming friend requests (execute.getFriendRequestsNotifications), with their mutual friends
 * among the user's own, under the count of those that wait (FriendRequestsAdapter); a row's buttons accept
 * (friends.add) or decline (friends.delete) a request.
 */
class FriendRequestsFragment : BaseFragment(), FriendRequests.FriendUserSource, PaginationHelper.PageLoader<VKList<RequestUserProfile>> {
    /**
     * Set in onCreateView. Before then it is null, and onNewData and onAction skip their adapter
     * work.
     */
    private var adapter: FriendRequestsAdapter? = null

    /**
     * Builds a new list on each call and lets Friends.getFriends fill it.
     */
    override fun getUsers(): ArrayList<UserProfile> = ArrayList<UserProfile>().also { Friends.getFriends(it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Tapping a user opens that user's profile by uid.
        val requests = FriendRequestsAdapter(inflater.context, Consumer { ProfileActivities.ProfileBuilder(it.uid).open(activity) },
                ActionListener { item, accept, position -> onAction(item, accept, position) })
        adapter = requests
        val view = inflater.inflate(R.layout.layout_base_fragment, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setTitle(R.string.friend_requests)
        toolbar.setupBackButton(this) { activity?.onBackPressed() }
        val list = view.findViewById<RecyclerPaginatedView>(R.id.rpb_list)!!
        list.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).build()
        list.setAdapter(requests)
        PaginationHelper.builder(this).setPageSize(30).bind(list)
        return view
    }

    /**
     * The request's observable is cast to typed pages. The page size comes from the helper and the
     * offset from the caller.
     */
    @Suppress("UNCHECKED_CAST")
    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<VKList<RequestUserProfile>> =
            FriendRequestsNotificationsRequest(this, helper.pageSize, offset).toUiObservable() as Observable<VKList<RequestUserProfile>>

    /**
     * A reload, including pull-to-refresh, loads the first page from offset 0.
     */
    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean) = loadNext(0, helper)

    override fun onNewData(observable: Observable<VKList<RequestUserProfile>>, isReload: Boolean, helper: PaginationHelper) {
        // The subscription goes to addOnDestroy; errors are only logged.
        addOnDestroy(observable.subscribe({ page ->
            adapter?.let {
                // On a reload the old rows are cleared first, so the first page isn't added after
                // them.
                if (isReload) it.reset()
                helper.setTotalCount(page.total)
                // All the requests that wait count as new ones.
                it.newRequestsCount = page.total
                it.addAll(page)
            }
        }, { L.e(it) }))
    }

    private fun onAction(item: RequestUserProfile, accept: Boolean, position: Int) {
        (if (accept) FriendsAddRequest(item.uid, null) else FriendsDeleteRequest(item.uid)).subscribeQuietly()
        // The row shows the choice before the server answers.
        item.result = accept
        // Only the tapped row is redrawn.
        adapter?.notifyItemChanged(position)
    }
}
