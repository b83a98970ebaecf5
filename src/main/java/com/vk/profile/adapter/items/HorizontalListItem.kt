/*
 * Embeds a horizontally scrolling RecyclerView as one row of the profile list, fed by a
 * CounterType adapter built from the section factory, profile and presenter. The item owns that
 * adapter for its whole life, and the holder only attaches it to the view it was created with.
 */
package com.vk.profile.adapter.items

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.counters.CounterType
import com.vk.profile.adapter.factory.sections.ProfileSectionFactory
import com.vk.profile.presenter.BaseProfilePresenter
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.ui.holder.BaseViewHolder

internal class HorizontalListItem(private val sectionFactory: ProfileSectionFactory<ExtendedUserProfile>, private val profile: ExtendedUserProfile, private val presenter: BaseProfilePresenter<*>) : BaseInfoItem() {

    val adapter: CounterType = CounterType(sectionFactory, profile, presenter)

    override fun createHolder(parent: ViewGroup): BaseViewHolder<*> {
        val recyclerView = createRecyclerView(parent.context)
        return HorizontalListHolder(recyclerView)
    }

    override fun getLayoutType(): Int {
        return -31
    }

    internal class HorizontalListHolder(private val recyclerView: RecyclerView) : BaseViewHolder<HorizontalListItem>(recyclerView) {

        override fun bind(`object`: HorizontalListItem) {
            // Assigning an adapter makes RecyclerView drop its current child views, so the adapter
            // is set only when the view holds a different one.
            if (recyclerView.adapter != `object`.adapter) recyclerView.adapter = `object`.adapter
        }
    }

    companion object {
        /**
         * The row is built in code rather than inflated: a horizontal, non-reversed
         * LinearLayoutManager, no overscroll effect and a HorizontalItemDecoration.
         */
        private fun createRecyclerView(context: Context): RecyclerView {
            val recyclerView = RecyclerView(context)
            val itemDecoration = HorizontalItemDecoration()
            val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.layoutManager = linearLayoutManager
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            recyclerView.addItemDecoration(itemDecoration)
            return recyclerView
        }
    }
}
