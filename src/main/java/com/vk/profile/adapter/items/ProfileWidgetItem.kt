/*
 * Builds the holder for a profile's widget block, choosing the widget view class from
 * profile.widget.type. The layout type is that same number offset by a fixed base, so each widget
 * type gets its own holder pool and a holder is never rebound to a widget of a different kind. The
 * holder's bind only passes the item's widget to the view made at creation.
 */
package com.vk.profile.adapter.items

import android.view.ViewGroup
import com.vk.profile.adapter.BaseInfoItem
import com.renrero.next.R
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.ui.holder.BaseViewHolder
import com.renrero.next.ui.widget.CoverListWidgetView
import com.renrero.next.ui.widget.DonationWidgetView
import com.renrero.next.ui.widget.ListWidgetView
import com.renrero.next.ui.widget.MatchWidgetView
import com.renrero.next.ui.widget.MatchesWidgetView
import com.renrero.next.ui.widget.TableWidgetView
import com.renrero.next.ui.widget.TextWidgetView
import com.renrero.next.ui.widget.TilesWidgetView
import com.renrero.next.ui.widget.WidgetView

class ProfileWidgetItem(val profile: ExtendedUserProfile) : BaseInfoItem() {
    override fun createHolder(parent: ViewGroup): BaseViewHolder<ProfileWidgetItem> {
        val context = parent.context
        // Types 2 and 5 share ListWidgetView, and any unlisted type falls back to TextWidgetView.
        val widgetView: WidgetView = when (profile.widget.type) {
            2, 5 -> ListWidgetView(context)
            3 -> TableWidgetView(context)
            4 -> TilesWidgetView(context)
            6 -> CoverListWidgetView(context)
            7 -> MatchWidgetView(context)
            8 -> MatchesWidgetView(context)
            9 -> DonationWidgetView(context)
            else -> TextWidgetView(context)
        }
        widgetView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        widgetView.id = R.id.profile_widget
        // The anonymous holder holds on to widgetView from the enclosing call and binds the new
        // item's widget into it.
        return object : BaseViewHolder<ProfileWidgetItem>(widgetView) {
            override fun bind(item: ProfileWidgetItem) {
                widgetView.setWidget(item.profile.widget)
            }
        }
    }

    /**
     * For example, type 3 yields 65264 and is built as a TableWidgetView; types 2 and 5 get
     * different values (65263 and 65266) even though both use ListWidgetView.
     */
    override fun getLayoutType(): Int = 65261 + profile.widget.type
}
