/*
 * Shows a row that opens a profile's detailed information when tapped, either inside the
 * presenter's view or in a separate details screen. The choice is made at click time, so items
 * assigned after binding still take effect.
 */
package com.vk.profile.adapter.items

import android.view.ViewGroup
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.data.DetailsItem
import com.vk.profile.presenter.BaseProfilePresenter
import com.renrero.next.R
import com.renrero.next.api.CommunityProfile
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.fragments.ProfileDetailsFragment
import com.renrero.next.ui.holder.BaseViewHolder

/**
 * Элемент для открытия подробной информации профиля
 */
internal class ShowInfoItem(val profile: ExtendedUserProfile, val presenter: BaseProfilePresenter<*>, val details: ArrayList<DetailsItem>) : BaseInfoItem() {
    /**
     * Used only for community profiles; while it is null, or for other profiles, the click opens
     * ProfileDetailsFragment with details.
     */
    var items: List<BaseInfoItem>? = null

    override fun createHolder(parent: ViewGroup): BaseViewHolder<*> {
        return ShowInfoHolder(parent)
    }

    override fun getLayoutType(): Int {
        // A resource id doubles as the view type.
        return R.id.profile_show_info
    }

    class ShowInfoHolder(parent: ViewGroup) : BaseViewHolder<ShowInfoItem>(R.layout.profile_show_info, parent) {

        override fun bind(`object`: ShowInfoItem) {
            itemView.setOnClickListener {
                if (`object`.items != null && `object`.profile is CommunityProfile) `object`.presenter.getView().showDetails(`object`.items!!)
                else ProfileDetailsFragment.ProfileDetailsBuilder(`object`.details, `object`.profile.user.fullName).start(itemView.context)
            }
        }
    }
}
