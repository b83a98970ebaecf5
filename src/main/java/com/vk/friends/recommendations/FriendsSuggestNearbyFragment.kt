/*
 * Shows people found nearby with an add-friend button on each row, below an animated locator row.
 * LocationTracker pushes profile lists into onFriendsChanged, which puts a null placeholder first
 * so the adapter can draw the locator at position 0. Profile taps open the profile; accept taps go
 * to addFriend, which sends a subscription request and then redraws that row. The location
 * listener lives from onCreate to onDestroy, while pagedView exists only between onCreateView and
 * onDestroyView; the lazily built adapter outlives both.
 */
package com.vk.friends.recommendations

import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.base.ApiErrorHandler
import com.vk.common.drawable.LocatorDrawable
import com.vk.core.extensions.withLoadingDialogDefaults
import com.vk.core.fragments.BaseFragment
import com.vk.extensions.attachItemDecoration
import com.vk.extensions.bindScrollToTop
import com.vk.extensions.setupBackButton
import com.vk.im.api.exceptions.VKApiExecutionException
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.BaseListAdapter
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.NavigationBuilder
import com.vk.profile.ui.ProfileActivities
import com.vk.stats.AppUseTime
import com.vk.stats.StatsHelper
import com.renrero.next.R
import com.renrero.next.RequestUserProfile
import com.renrero.next.UserProfile
import com.renrero.next.api.execute.SetSubscriptionStatus
import com.renrero.next.callbacks.ActionListener
import com.renrero.next.callbacks.Consumer
import com.renrero.next.ui.DividerItemDecoration
import com.renrero.next.ui.holder.BaseViewHolder
import com.renrero.next.ui.holder.FriendRequestViewHolder
import com.renrero.next.ui.recyclerview.SpanSizeLookup
import com.renrero.next.utils.L
import me.brasavel.appkit.views.ListDividerDecoration

class FriendsSuggestNearbyFragment : BaseFragment(), LocationTracker.LocationCallback {

    class NearbyFragmentBuilder : NavigationBuilder(FriendsSuggestNearbyFragment::class.java)

    private var pagedView: RecyclerPaginatedView? = null

    private val profileClickListener = Consumer<UserProfile> { profile ->
        ProfileActivities.ProfileBuilder(profile.uid)
                .setReferrer(StatsHelper.friendsNearbyRef())
                .start(activity)
    }

    /**
     * Only the request is used; the other two callback arguments are ignored.
     */
    private val acceptListener = ActionListener<RequestUserProfile, Boolean> { request, _, _ ->
        addFriend(request)
    }

    private fun addFriend(profile: RequestUserProfile) {
        // Tags the request with the nearby referrer, and a loading dialog stays up while the
        // request runs.
        val observable = SetSubscriptionStatus.create(profile.uid, true).withRef(StatsHelper.friendsNearbyRef()).observe()
        observable.withLoadingDialogDefaults(activity!!).subscribe({ i ->
            if (i == null || i != 0) {
                profile.result = true
            }
            // The lookup uses equals. Replacing the item with itself makes the adapter rebind that
            // row so the new result shows. If the list was replaced meanwhile and the profile is
            // gone, nothing is redrawn.
            val found = adapter.getItems().firstOrNull { it == profile }
            if(found != null) adapter.replace(found, found)
        }, {e ->
            L.d(e)
            // Only API execution errors are shown to the user, and only while an activity is
            // attached; other errors are just logged.
            if (e is VKApiExecutionException) {
                activity?.let { ApiErrorHandler.handleError(e, it) }
            }
        })
    }

    override fun onFriendsChanged(friends: List<RequestUserProfile>) {
        // The leading null is the locator placeholder. Adapter.getItemViewType treats position 0
        // as the locator, so it must stay first. For example, 3 friends give 4 items.
        val list = ArrayList<RequestUserProfile?>()
        list.add(null)
        list.addAll(friends)
        adapter.setItems(list)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        pagedView?.attachItemDecoration(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is registered with the fragment, not the view, so results that arrive while
        // the view is gone still update the adapter.
        LocationTracker.addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_base_fragment, container, false)
        view.setBackgroundColor(0xFFEBEDF0.toInt())

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setTitle(R.string.friends_recommendations_title_near)
        toolbar?.setupBackButton(this) {
            activity?.onBackPressed()
        }

        val listView = view.findViewById<RecyclerPaginatedView>(R.id.rpb_list)
        listView.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).build()
        listView.setAdapter(adapter)
        // NearbyItemDecoration gives the locator row no offsets and leaves other rows to
        // DividerItemDecoration.
        listView.attachItemDecoration { recyclerView, showFirst ->
            NearbyItemDecoration(recyclerView, adapter, showFirst)
        }
        listView.setSwipeRefreshEnabled(false)
        listView.showList()
        listView.recyclerView?.let {
            // Dividers are drawn only for positions 1 to size minus 2. With 5 items, rows 1, 2 and
            // 3 get dividers; the locator and the last row get none.
            it.addItemDecoration(ListDividerDecoration
                    .createDefault(activity)
                    .apply { resetTopOffset(0) }
                    .setFilter { i -> i > 0 && i < adapter.size() - 1 })
        }
        toolbar?.bindScrollToTop(listView.recyclerView)
        pagedView = listView
        return view
    }

    override fun onDestroy() {
        LocationTracker.removeListener(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference; onConfigurationChanged then does nothing because it goes
        // through the null-safe reference.
        pagedView = null
    }

    override fun onPause() {
        // Closing here pairs with the open in onResume, so only time spent resumed is counted.
        AppUseTime.closeSection(AppUseTime.Section.friends_nearby)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AppUseTime.openSection(AppUseTime.Section.friends_nearby)
    }

    /**
     * The adapter is built on first use and kept for the fragment's life, so onFriendsChanged can
     * fill it whether or not the view exists.
     */
    private val adapter: Adapter by lazy { Adapter(profileClickListener, acceptListener) }

    class Adapter(private val profileClickListener: Consumer<UserProfile>,
                  private val acceptListener: ActionListener<RequestUserProfile, Boolean>) : BaseListAdapter<RequestUserProfile, RecyclerView.ViewHolder>(), SpanSizeLookup {
        /**
         * The branches are checked in order: position 0 gives 1, position 1 gives 2, the last
         * position gives 4, and any other gives 1. So with 2 items, position 1 gets 2 rather than
         * 4, and with 1 item, position 0 gets 1.
         */
        override fun getSpanSize(position: Int): Int {
            return when (position) {
                0 -> 1
                1 -> 2
                size() - 1 -> 4
                else -> 1
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Type 0 is the locator and type 1 is a friend row; onCreateViewHolder maps them back
            // the same way.
            return (if (position == 0) 0 else 1)
        }

        /**
         * Position 0 holds the null placeholder and goes to LocatorHolder, which is not
         * bound.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is LocatorHolder) return
            (holder as BaseViewHolder<RequestUserProfile>).bindItem(getItem(position))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                // Friend rows are built with the decline button hidden, so only accept is offered.
                0 -> LocatorHolder(parent)
                else -> FriendRequestViewHolder(parent, StatsHelper.friendsNearbyRef())
                        .setListeners(profileClickListener, acceptListener)
                        .setDeclineHidden()
            }
        }
    }

    private class NearbyItemDecoration(recyclerView: RecyclerView,
                                       adapter: Adapter,
                                       showFirstDivider: Boolean) : DividerItemDecoration(recyclerView, adapter, showFirstDivider) {
        override fun adjustOffsets(outRect: Rect?, position: Int) {
            // The locator row gets zero offsets so it sits flush with no divider space.
            if(position == 0) {
                outRect?.set(0, 0, 0, 0)
            } else {
                super.adjustOffsets(outRect, position)
            }
        }
    }

    class LocatorHolder(group: ViewGroup) : BaseViewHolder<RequestUserProfile>(R.layout.locator_holder, group) {
        init {
            // The locator drawable is set once when the holder is built; bind stays empty because
            // the row carries no data.
            itemView.findViewById<View>(R.id.location_indicator)!!.background = LocatorDrawable(getContext())
        }

        override fun bind(item: RequestUserProfile) {
        }

    }
}
