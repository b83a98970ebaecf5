/*
 * Feeds a sectioned friend-request list. Request rows come from the base adapter's items, and four
 * item delegates add the rows around them: a header with the new-request count, a viewed header, a
 * show-all row that opens search, and a recommendations header. Each delegate picks its place from
 * the neighbouring items, their indices, both count fields and the listController value, so these
 * should be updated together. Recommendation rows get their own item type.
 */
package com.vk.friends

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.vk.common.widget.BaseItemAdapter
import com.vk.common.widget.HeaderHolder
import com.vk.lists.DataListAdapter
import com.vk.lists.StepCounter
import com.vk.navigation.NavigationBuilder
import com.vk.stats.StatsHelper
import com.renrero.next.R
import com.renrero.next.RequestUserProfile
import com.renrero.next.UserProfile
import com.renrero.next.callbacks.ActionListener
import com.renrero.next.callbacks.Consumer
import com.vk.search.fragment.DiscoverSearchFragment
import com.renrero.next.ui.holder.FriendRequestViewHolder

class FriendRequestsAdapter(private val context: Context, private val profileListener: Consumer<UserProfile>, private val acceptListener: ActionListener<RequestUserProfile, Boolean>) : BaseItemAdapter<RequestUserProfile>() {

    /**
     * Each delegate reads this count when deciding whether it appears, so it must change together
     * with viewedRequestsCount.
     */
    var newRequestsCount = 0
    /**
     * The delegates test viewedRequestsCount minus newRequestsCount rather than this value alone;
     * for example, 5 and 2 give 3.
     */
    var viewedRequestsCount = 0
    var requests: ArrayList<RequestUserProfile>? = null
    /**
     * The show-all row only merges or sticks while this holds a null value; reset stores "0",
     * which fails that check.
     */
    val listController: StepCounter = StepCounter()

    // Common base of the section headers above the request list
    private abstract class TypeHeader(val adapter: FriendRequestsAdapter) : DataListAdapter.ItemDelegate {

        override fun getType(): Int {
            return TYPE_HEADER
        }

        // All header subclasses inflate the same plural-based HeaderHolder; the viewed and
        // recommendation headers replace its title when bound.
        override fun createViewHolder(group: ViewGroup): RecyclerView.ViewHolder {
            return HeaderHolder(group, R.plurals.friend_requests_new)
        }

        override fun isSticky(item: Any?): Boolean {
            return false
        }
    }

    private class TypeShowAll(private val adapter: FriendRequestsAdapter) : DataListAdapter.ItemDelegate {

        override fun getType(): Int {
            return TYPE_SHOW_ALL
        }

        override fun createViewHolder(group: ViewGroup): RecyclerView.ViewHolder {
            // The row binds no data; a tap opens the discover search screen from the row's own
            // context.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(group.context).inflate(R.layout.friends_show_all, group, false)) {
                init {
                    itemView.setOnClickListener {
                        NavigationBuilder(DiscoverSearchFragment::class.java).start(itemView.context)
                    }
                }
            }
        }

        override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
        }

        override fun isFullWidth(item: Any?): Boolean {
            return false
        }

        /**
         * Sits between the last ordinary request and either the list end (second is null) or the
         * first recommendation, and only when the show-all checks pass.
         */
        override fun canMergeWith(first: Any?, second: Any?, firstIndex: Int, secondIndex: Int): Boolean {
            val firstProfile = first as RequestUserProfile?
            val secondProfile = second as RequestUserProfile?

            return isShowAllVisible() && adapter.listController.getValue() == null && firstProfile != null && !firstProfile.isRecommendation && (secondProfile == null || secondProfile.isRecommendation)
        }

        override fun isSticky(item: Any?): Boolean {
            val profile = item as RequestUserProfile?
            return isShowAllVisible() && adapter.listController.getValue() == null && profile != null && !profile.isRecommendation
        }

        /**
         * The difference must exceed 2: viewed 5 and new 2 give 3, so the row shows, while viewed
         * 4 and new 2 give 2, so it does not.
         */
        private fun isShowAllVisible(): Boolean {
            return adapter.viewedRequestsCount - adapter.newRequestsCount > 2
        }
    }

    private class TypeNewRequests(adapter: FriendRequestsAdapter) : TypeHeader(adapter) {

        override fun bindViewHolder(holder: RecyclerView.ViewHolder) {
            val headerHolder = holder as HeaderHolder
            headerHolder.bind(adapter.newRequestsCount)
        }

        override fun isFullWidth(item: Any?): Boolean {
            return adapter.newRequestsCount > 0
        }

        override fun canMergeWith(first: Any?, second: Any?, firstIndex: Int, secondIndex: Int): Boolean {
            return false
        }
    }

    private class TypeViewed(adapter: FriendRequestsAdapter) : TypeHeader(adapter) {

        override fun bindViewHolder(holder: RecyclerView.ViewHolder?) {
            val headerHolder = holder as HeaderHolder
            headerHolder.setTitle(R.string.friend_requests_viewed)
        }

        override fun isFullWidth(item: Any?): Boolean {
            return adapter.newRequestsCount == 0 && adapter.viewedRequestsCount > 0
        }

        override fun canMergeWith(first: Any?, second: Any?, firstIndex: Int, secondIndex: Int): Boolean {
            // Needs a positive viewed-minus-new difference, plus either no new requests or a
            // second index of newRequestsCount + 1; with 3 new requests only secondIndex 4
            // qualifies.
            return adapter.viewedRequestsCount - adapter.newRequestsCount > 0 && (adapter.newRequestsCount == 0 || adapter.newRequestsCount + 1 == secondIndex)
        }
    }

    private class TypeRecommendations(adapter: FriendRequestsAdapter) : TypeHeader(adapter) {

        override fun bindViewHolder(holder: RecyclerView.ViewHolder?) {
            val headerHolder = holder as HeaderHolder
            headerHolder.setTitle(R.string.recommendations)
        }

        override fun isFullWidth(item: Any?): Boolean {
            return adapter.newRequestsCount == 0 && adapter.viewedRequestsCount == 0
        }

        override fun canMergeWith(first: Any?, second: Any?, firstIndex: Int, secondIndex: Int): Boolean {
            val firstProfile = first as RequestUserProfile?
            val secondProfile = second as RequestUserProfile?

            return (firstProfile == null || !firstProfile.isRecommendation) && secondProfile != null && secondProfile.isRecommendation
        }
    }

    init {
        addItemDelegate(TypeNewRequests(this))
        addItemDelegate(TypeViewed(this))
        addItemDelegate(TypeShowAll(this))
        addItemDelegate(TypeRecommendations(this))
    }

    override fun createItemViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both item types get the same holder, tagged with the current requests source and wired
        // to the profile and accept listeners.
        return FriendRequestViewHolder(viewGroup, StatsHelper.getRequestsSource()).setListeners(profileListener, acceptListener)
    }

    override fun reset() {
        super.reset()
        requests = null
        listController.setValue("0")
    }

    override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FriendRequestViewHolder) {
            holder.bindItem(getItem(position))
        }
    }

    override fun getItemType(position: Int): Int {
        return if (getItem(position).isRecommendation) TYPE_PRIORITY_REQUEST else TYPE_REQUEST
    }

    override fun getHeaderType(): Int {
        return TYPE_HEADER
    }

    companion object {
        /**
         * All three header delegates share type 0, the value getHeaderType reports.
         */
        private val TYPE_HEADER = 0
        private val TYPE_SHOW_ALL = 1
        private val TYPE_REQUEST = 2
        private val TYPE_PRIORITY_REQUEST = 3
    }

}
