/*
 * Builds the photos block of a profile without consulting mainSection. It returns a header row
 * carrying the formatted photo count and an all-albums button, followed by a horizontal photo
 * strip. It returns null unless photos are not hidden, the "photos" counter exists and that
 * counter is positive.
 */
package com.vk.profile.adapter.factory.sections

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.items.ShowAllItem
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.adapter.media.PhotoFeedAdapter
import com.vk.profile.presenter.BaseProfilePresenter
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.api.ExtendedUserProfile
import me.brasavel.appkit.c.ViewHelper
import me.brasavel.appkit.views.UsableRecyclerView
import java.text.NumberFormat

internal class PhotosSectionFactory(
    private val context: Context,
    presenter: BaseProfilePresenter<ExtendedUserProfile>
) : ProfileSectionFactory<ExtendedUserProfile>(context, presenter) {

    override fun createItems(profile: ExtendedUserProfile): List<BaseInfoItem>? {
        return when {
            (!profile.isPhotosHidden) && profile.counters.containsKey("photos") && profile.getCounter("photos") > 0 -> {
                val count = profile.getCounter("photos")
                val callback = Runnable { presenter.showMessage("photos") }
                // The title is followed by two spaces and the count, formatted with NumberFormat
                // in the default locale. For example, 1234 becomes "1,234" under an English
                // locale.
                val headerText = TextFormatter.processString(context.getString(R.string.profile_counter_photos) + "  /cFF909499" + NumberFormat.getInstance().format(count) + "/e")
                val infoItem = ShowAllItem(context, headerText, callback, false).apply {
                    buttonText = context.getString(R.string.all_albums)
                }
                // The inflated feed layout is cast to UsableRecyclerView. That same view is handed
                // to the adapter below and then configured.
                val adapter = View.inflate(
                    context,
                    com.renrero.next.R.layout.profile_photo_feed,
                    null
                ) as UsableRecyclerView
                val photoFeedAdapter = PhotoFeedAdapter.PhotoFeedProfileAdapter(presenter, profile, adapter)
                adapter.setLayoutManager(LinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
                adapter.setAdapter(photoFeedAdapter)
                adapter.clipToPadding = false
                adapter.isFocusable = false
                // This strip uses PhotosSectionDecoration, not the PhotoFeedDecoration used by the
                // main-section photo strip.
                adapter.addItemDecoration(PhotosSectionDecoration())
                // The same fixed size as the main-section photo feed: full width and ViewHelper.dp(120f)
                // high.
                adapter.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.dp(120f))
                // The order is fixed: the header comes first, then the strip wrapped as a
                // ViewInfoItem.
                arrayListOf(infoItem, ViewInfoItem(adapter))
            }
            else -> null
        }
    }

}
