/*
 * Shows a profile page for a fixed set of service-account ids as a list of a header item and a
 * text item, with no refresh, no swipe-to-refresh and no options menu. The companion maps the user
 * ids 100, 101 and 333 each to a text, color and icon resource. updateItems rebuilds the list from
 * that map for the current userId. The header's holder reads the loaded profile for the name and
 * verify badge, and it paints the custom avatar from the same map. showError supplies a
 * ProfileInfoAdapter over items, and createLayoutManager supplies a FocusableLinearLayoutManager.
 */
package com.vk.profile.ui.user

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.common.utils.VerifyInfoHelper
import com.vk.core.util.ContextUtils
import com.vk.core.util.Screen
import com.vk.lists.BaseListAdapter
import com.vk.newsfeed.EntriesListFragment
import com.vk.newsfeed.contracts.NewsfeedContract
import com.vk.newsfeed.presenters.ExtendedProfilePresenter
import com.vk.profile.adapter.BaseInfoItem
import com.vk.profile.adapter.ProfileInfoAdapter
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.presenter.ProfilePresenter
import com.vk.profile.ui.ProfileActivities
import com.vk.profile.ui.header.CommunityInfoItem
import com.vk.profile.ui.header.ProfileHeaderView
import com.renrero.next.R
import com.renrero.next.TextFormatter
import com.renrero.next.fragments.ProfileFragment
import com.renrero.next.ui.DividerItemDecoration
import com.renrero.next.ui.LinkedTextView
import com.renrero.next.ui.holder.BaseViewHolder

class AdminProfilesFragment : ProfileFragment() {
    companion object {
        /**
         * Resource ids for one service account: the info text under the header, plus the color and
         * icon of its custom avatar.
         */
        class ServiceAccountStyle(val textRes: Int, val colorRes: Int, val iconRes: Int)

        /**
         * Keyed by user id; a userId not in this map gets no info text and no custom avatar.
         */
        private val serviceAccountStyles: HashMap<Int, ServiceAccountStyle> = hashMapOf(100 to ServiceAccountStyle(R.string.service_account_admin_100_info, R.color.service_account_admin_100, R.drawable.ic_custom_avatar_id100),
                101 to ServiceAccountStyle(R.string.service_account_admin_101_info, R.color.service_account_admin_101, R.drawable.ic_custom_avatar_id101),
                333 to ServiceAccountStyle(R.string.service_account_mobile_info, R.color.service_account_admin_333, R.drawable.ic_custom_avatar_id333))

        /** The service accounts by id: their pages open on this screen. */
        @JvmStatic
        fun isOwnProfile(): Map<Int, ServiceAccountStyle> = serviceAccountStyles
    }

    /**
     * Created once and reused by each updateItems call, which restyles it and wraps it in a new
     * ViewInfoItem.
     */
    private var infoTextView: LinkedTextView? = null

    override fun createPresenter(): ProfilePresenter {
        presenter = ExtendedProfilePresenter(this)
        return presenter as ProfilePresenter
    }

    override fun updateItems() {
        run {
            // The list is cleared and rebuilt on each call. If the fragment has no activity, the
            // block returns after the header item, leaving a one-item list.
            setAnimationsEnabled(false)
            items.clear()
            // The callback stores the header view in communityInfoItem when the holder is created.
            items.add(ServiceAccountInfoItem { communityInfoItem = it })
            if (infoTextView == null) {
                infoTextView = LinkedTextView(activity)
            }
            val margin = Screen.dp(16)
            val a = activity ?: return@run
            infoTextView?.setTextSize(15f)
            infoTextView?.setTextColor(ContextCompat.getColor(a, R.color.subhead_gray))
            infoTextView?.setLinkTextColor(ContextCompat.getColor(a, R.color.header_blue))
            infoTextView?.setGravity(Gravity.START)
            val lineSpacing = Screen.dp(2).toFloat()
            infoTextView?.let { it.setLineSpacing(lineSpacing, it.lineSpacingMultiplier) }
            // margin shr 1 halves the top padding: with 16 dp = 48 px, padding is 48 left, 24 top,
            // 48 right and 48 bottom.
            infoTextView?.setPadding(margin, margin shr 1, margin, margin)
            val serviceAccStyle = serviceAccountStyles[userId]
            // Without a style, the reused text view keeps whatever text an earlier call gave it.
            if (serviceAccStyle != null) {
                infoTextView?.text = TextFormatter.format(getString(serviceAccStyle.textRes))
            }
            infoTextView?.let { items.add(ViewInfoItem(it)) }
            // On tablets the two items get view types 2 and 4; index 1 exists because the text
            // item was added just above.
            if (Screen.isTablet(a)) {
                items[0].setViewType(2)
                items[1].setViewType(4)
            }
        }
    }

    override fun inflateView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_admin_profiles, container, false)
    }

    override fun createAdapter(): NewsfeedContract.NewsfeedView {
        return createPresenter() as NewsfeedContract.NewsfeedView
    }

    /**
     * Empty, so a refresh request reloads nothing on this page.
     */
    override fun refresh() {}

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return EntriesListFragment.FocusableLinearLayoutManager(activity, this)
    }

    override fun showError(): RecyclerView.Adapter<*> {
        adapter = ProfileInfoAdapter(items)

        return adapter
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        setHasOptionsMenu(false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The same infoTextView instance is handed to a new ViewInfoItem on every updateItems
        // call, and an Android view can have only one parent, so it is detached before the
        // superclass handles the change.
        getPaginatedView()?.recyclerView?.removeView(infoTextView)
        super.onConfigurationChanged(newConfig)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Swipe-to-refresh is turned off here. On phones, the first decoration stops drawing
        // dividers when it is a DividerItemDecoration, while tablets keep them.
        getPaginatedView()?.setSwipeRefreshEnabled(false)
        getPaginatedView()?.recyclerView?.getItemDecorationAt(0)?.let {
            if (it is DividerItemDecoration) {
                val a = activity ?: return
                if (!Screen.isTablet(a)) {
                    it.setDrawDividers(false)
                }
            }
        }
    }

    /**
     * Inner class, so its holder reads the fragment's profile, userId and activity directly.
     */
    inner class ServiceAccountInfoItem(private val onBind: (CommunityInfoItem) -> Unit) : BaseInfoItem() {
        override fun createHolder(parent: ViewGroup): BaseViewHolder<*> {
            val headerView = ProfileHeaderView.create(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                onBind.invoke(this)
            }

            return ServiceAccountInfoHolder(parent, headerView)
        }

        inner class ServiceAccountInfoHolder(parent: ViewGroup, private val headerView: CommunityInfoItem)
            : BaseViewHolder<Any>(headerView, parent) {
            override fun bind(item: Any?) {
                val profile = profile
                // For verified users, a non-breaking space and a one-character span carrying the
                // verify icon are appended after the last name, so the icon stays on the same line
                // as the name.
                var text: CharSequence = profile.user.firstName + " " + profile.user.lastName
                if (profile.user.verifyInfo.isVerified) {
                    val spanBuilder = SpannableStringBuilder(text)
                    val spannable = Spannable.Factory.getInstance().newSpannable("F")

                    val act = activity!!

                    // The same widthTier test also picks the layout type in getLayoutType; tier 0
                    // uses the ultraLight icon theme.
                    val drawable = if (ProfileActivities.widthTier == 0)
                        VerifyInfoHelper.getVerifyIcon(profile.user.verifyInfo, act, VerifyInfoHelper.ColorTheme.ultraLight)
                    else VerifyInfoHelper.getVerifyIcon(profile.user.verifyInfo, act)

                    // ImageSpan needs bounds to draw the drawable, so the drawable's intrinsic
                    // size is used, baseline-aligned over the placeholder character.
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    spannable.setSpan(ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, 0)
                    spanBuilder.append("\u00a0")
                    spanBuilder.append(spannable)
                    text = spanBuilder
                }
                headerView.profileName.text = text
                headerView.refreshLayout()
                // The photo is made not clickable. For ids in the style map, the header shows the
                // custom avatar icon on the account's color.
                headerView.findViewById<View>(R.id.profile_photo).isClickable = false
                val style = serviceAccountStyles[userId]
                if (style != null) {
                    headerView.customAvatar(style.iconRes).backgroundColor(ContextUtils.getColor(itemView.context, style.colorRes)).show()
                }
            }
        }

        /**
         * The layout type depends only on ProfileActivities.widthTier: -23 for tier 0 and -24 for
         * any other value.
         */
        override fun getLayoutType(): Int {
            return if (ProfileActivities.widthTier == 0) -23 else -24
        }

    }
}
