/*
 * Shows a community's page: showProfile stores the loaded profile, updates the caches, then
 * refreshContent rebuilds the list items and refreshOptionsMenu rebuilds the toolbar menu from the
 * same profile. The popup menus, the action strings from handleAction and the toolbar items all
 * route membership changes to one presenter, which is created lazily and kept in a field. The
 * parallax is built in onViewCreated, so refreshContent must not run before the view exists. The
 * profile's memberStatus, groupType and adminLevel codes decide which menu items appear.
 */
package com.vk.profile.ui.community

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import com.vk.api.fave.FaveAddRequest
import com.vk.api.fave.FaveRemoveRequest
import com.vk.core.extensions.ContextMenuExt
import com.vk.core.util.Screen
import com.vk.navigation.NavigationBuilder
import com.vk.newsfeed.contracts.NewsfeedContract
import com.vk.profile.adapter.factory.info_items.ProfileInfoFactory
import com.vk.profile.adapter.items.ViewInfoItem
import com.vk.profile.presenter.BaseProfilePresenter
import com.vk.profile.presenter.CommunityProfilePresenter
import com.vk.profile.ui.ProfileActivities
import com.vk.profile.utils.ProfileUtils
import com.vk.stats.AppUseTime
import com.vk.stats.StatsFragment
import com.vk.stories.StoriesController
import com.vk.webapp.community.GroupEditorOpener
import com.renrero.next.PostPhotoActivity
import com.renrero.next.R
import com.renrero.next.data.Analytics
import com.renrero.next.TimeUtils
import com.renrero.next.api.CommunityProfile
import com.renrero.next.api.ExtendedUserProfile
import com.renrero.next.auth.AuthManager
import com.renrero.next.cache.Cache
import com.renrero.next.data.Groups
import com.renrero.next.fragments.groupadmin.GroupAdminFragment
import com.renrero.next.fragments.search.SingleLoadFragment.ListFragmentBuilder
import kotlin.math.abs

open class CommunityFragment : ProfileActivities<CommunityProfile>() {

    /**
     * Assigned only in onViewCreated; refreshContent calls reset on it, so an earlier call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var parallax: CommunityParallax
    /**
     * Always builds a new presenter and overwrites the field, so a call through createPresenter
     * replaces the instance getPresenter hands out.
     */
    private fun initPresenter(): CommunityProfilePresenter {
        presenter = CommunityProfilePresenter(this)
        return presenter as CommunityProfilePresenter
    }

    private var presenter: CommunityProfilePresenter? = null
    override fun getPresenter(): CommunityProfilePresenter {
        if (presenter == null)
            return initPresenter()
        else
            return presenter as CommunityProfilePresenter
    }

    /**
     * Item ids are 1 for join, 2 for unsure and 3 for leave; leave is added only for memberStatus
     * 1 or 2. Id 3 calls onLeaveClicked, and any other id calls joinGroup(itemId == 1): id 1
     * passes true and id 2 passes false.
     */
    private fun showJoinMenu(view: View) {
        val menu = PopupMenu(activity, view)
        menu.menu.add(0, 1, 0, R.string.group_event_join)
        menu.menu.add(0, 2, 0, R.string.group_event_join_unsure)
        if (profile!!.memberStatus == 1 || profile!!.memberStatus == 2)
            menu.menu.add(0, 3, 0, R.string.leave_group)
        menu.setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == 3)
                getPresenter().onLeaveClicked()
            else
                getPresenter().joinGroup(menuItem.itemId == 1)
            true
        }
        menu.show()
    }

    /**
     * For memberStatus 1 or 2 the first item defaults to unsubscribe with id 3. A groupType 1 page
     * whose eventStartTime is still later than server time gets "change decision" with id 4
     * instead. Any other groupType except 2 gets leave_group. Example: groupType 1 with a start
     * time already past fails the first test, then passes groupType != 2 and so shows leave_group.
     */
    final override fun openOptions(view: View) {
        val menu = PopupMenu(activity, view)

        if (profile!!.memberStatus == 1 || profile!!.memberStatus == 2) {
            var status = R.string.profile_unsubscribe
            var id = 3
            if (profile!!.groupType == 1 && profile!!.eventStartTime > TimeUtils.getServerTimeSeconds()) {
                status = R.string.event_change_decision
                id = 4
            } else if (profile!!.groupType != 2) {
                status = R.string.leave_group
                id = 3
            }
            ContextMenuExt.addItem(menu, id, status)
            // Id 10 toggles news hiding; its label is picked from the current newsHidden flag.
            val text = if (profile!!.newsHidden) R.string.show_user_news else R.string.hide_user_news
            menu.menu.add(0, 10, 0, getString(text, getString(R.string.group_s)))
        } else if (profile!!.memberStatus == 4) {
            ContextMenuExt.addItem(menu, 3, R.string.profile_friend_cancel)
        } else if (profile!!.memberStatus == 5) {
            if (profile!!.groupType == 1) {
                ContextMenuExt.addItem(menu, 5, R.string.group_event_join)
                ContextMenuExt.addItem(menu, 6, R.string.group_event_join_unsure)
            } else {
                ContextMenuExt.addItem(menu, 5, R.string.group_inv_accept)
            }
            ContextMenuExt.addItem(menu, 3, R.string.group_inv_decline)
        }
        menu.setOnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                3 -> getPresenter().onLeaveClicked()
                // Opens the second popup anchored on the same view, so the user can pick join or
                // unsure.
                4 -> showJoinMenu(view)
                5 -> getPresenter().joinGroup(true)
                6 -> getPresenter().joinGroup(false)
                10 -> toggleNewsSubscription()
            }
            true
        }
        menu.show()
    }

    /**
     * The super handler runs first, then known action strings are routed. Unknown strings and null
     * fall through to the empty else branch.
     */
    final override fun handleAction(view: View, action: String?) {
        super.handleAction(view, action)
        when (action) {
            "join" -> getPresenter().joinGroup(true)
            "join_unsure" -> getPresenter().joinGroup(false)
            "leave" -> getPresenter().onLeaveClicked()
            "photo" -> {
                val intent = Intent(activity, PostPhotoActivity::class.java)
                intent.putExtra("option", 0)
                startActivity(intent)
            }
            "event_options" -> showJoinMenu(view)
            "call_to_action" -> if (this.profile!!.actionButton != null) ProfileUtils.handleActionButton(this.profile!!.actionButton, this, this.profile!!)
            else -> {}
        }
    }

    final override fun showProfile(profile: CommunityProfile) {
        profile as CommunityProfile

        // Returns before storing the profile when the fragment is detached, so nothing below runs.
        val activity = activity ?: return

        this.profile = profile
        // Avatar refresh and screen tracking run only when the uid changes, so showing the same
        // community again does not track it twice.
        if (userId != profile.user.uid) {
            userId = profile.user.uid
            updateAvatar(userId)
            Analytics.trackScreen(activity, "club" + userId)
        }
        Cache.putUsers(listOf(profile.user), true)
        // Stored under the negated userId, the same negation that the editor and statistics paths
        // use.
        Groups.putProfile(-userId, profile)
        profile.stories = StoriesController.fillContainers(profile.stories, userId)
        refreshContent()
        // The menu follows the page that came (its admin's items, bookmarks).
        refreshOptionsMenu()
        val arguments = arguments
        // One-shot flag: it is removed after the prompt so later reloads through showProfile do
        // not reopen the avatar prompt.
        if (arguments != null && arguments.getBoolean("show_change_ava", false)) {
            showChangeAvatar(profile.avatarUrl)
            arguments.remove("show_change_ava")
        }
        reloadSections()
        // The sections presenter is told after reloadSections, so it sees the freshly stored
        // profile.
        getPresenter().sectionsPresenter.onProfileChanged(profile)
        setToolbarTitle(profile.user.fullName)
    }

    final override fun createPresenter(): NewsfeedContract.NewsfeedView {
        return initPresenter()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {

        // Returning before super leaves the menu empty until a profile arrives and showProfile
        // calls refreshOptionsMenu.
        if (profile == null)
            return

        super.onCreateOptionsMenu(menu, inflater)
        menu.findItem(R.id.block).setVisible(false)
        menu.findItem(R.id.report).setVisible(false)
        menu.findItem(R.id.call).setVisible(false)
        if (!profile!!.isContentHidden()) {
            menu.findItem(R.id.edit_group).setVisible(profile!!.adminLevel > 0)
            // A community's statistics are its admins' to see (openStats).
            menu.findItem(R.id.stats).setVisible(profile!!.adminLevel > 0)
            // Invite shows for any groupType but 2, if the page is open (isClosed 0) or the user
            // is an admin. Example: isClosed 1 with adminLevel 0 hides it.
            menu.findItem(R.id.invite).setVisible(profile!!.groupType != 2 && (profile!!.isClosed == 0 || profile!!.adminLevel > 0))
            return
        }
        menu.findItem(R.id.edit_group).setVisible(false)
        menu.findItem(R.id.invite).setVisible(false)
        // With hidden content, a member (memberStatus 1) still gets a leave entry under
        // R.id.delete.
        if (profile!!.memberStatus == 1) {
            menu.add(0, R.id.delete, 0, R.string.leave_group)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Uses the web editor when the current account requests it; otherwise passes level,
            // title, id, type and access to GroupAdminFragment.
            R.id.edit_group -> if (AuthManager.getCurrent().useWebGroupAdmin()) GroupEditorOpener(-userId).start(activity) else {
                val args = Bundle()
                args.putInt("level", profile!!.adminLevel)
                args.putString("title", profile!!.user.fullName)
                args.putInt("id", -userId)
                args.putInt("type", profile!!.groupType)
                args.putInt("access", profile!!.isClosed)
                NavigationBuilder(GroupAdminFragment::class.java, args).start(activity)
            }
            // The picked users come back as a fragment result under request code 3903.
            R.id.invite -> ListFragmentBuilder().forInvite().launchFragmentForResult(this, 3903)
            R.id.delete -> getPresenter().onLeaveClicked()
        }
        // The super result is returned even after one of these items has been handled.
        return super.onOptionsItemSelected(item)
    }

    final override fun updateItems() {}

    /**
     * closeSection runs before super, mirroring onResume, which opens the club section after
     * super.
     */
    override fun onPause() {
        AppUseTime.closeSection(AppUseTime.Section.club)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        AppUseTime.openSection(AppUseTime.Section.club)
    }

    final override fun refreshContent() {

        if (profile == null)
            return

        val resources = resources
        // Widths over 924dp count as widescreen. Example: 1000dp disables the parallax even on a
        // phone.
        val isWidescreen = resources.configuration.screenWidthDp > 924
        val activity = activity ?: return

        parallax.reset()
        parallax.setEnabled(profile!!.hasCover() && !Screen.isTablet(activity) && !isWidescreen)

        val act = this.activity
        if (act != null) {
            items.clear()
            // The list is rebuilt from scratch each time, and every bound item is reported to the
            // parallax.
            items.addAll(ProfileInfoFactory(act, getPresenter(), headerFactory, actionClickListener) { item -> parallax.onItemBound(item) }.build(profile as CommunityProfile))
            // The wall wallSelectorView row is added only when the wall is shown and content is not
            // hidden.
            if (!ProfileUtils.isWallHidden(profile as CommunityProfile) && !profile!!.isContentHidden()) {
                val selectorItem = ViewInfoItem(wallSelectorView!!)
                // View type 2 marks the wall selector row in the adapter.
                selectorItem.viewType = 2
                items.add(selectorItem)
            }
            adapter.notifyDataSetChanged()
        }
        hideProgress()
        // обновляем селектор
        (wallSelectorView!!.findViewById<View>(R.id.profile_wall_owner_posts) as TextView).text = resources.getString(R.string.wall_owners_posts, resources.getString(R.string.group_s))
        // Reads as !hasOwnerPosts || (!isAdmin && groupType == 2). Either case hides the
        // owner-posts tab and disables the all-posts tab.
        if (!profile!!.hasOwnerPosts || !profile!!.isAdmin && profile!!.groupType == 2) {
            wallSelectorView!!.findViewById<View>(R.id.profile_wall_owner_posts).visibility = View.GONE
            wallSelectorView!!.findViewById<View>(R.id.profile_wall_all_posts).isSelected = false
            wallSelectorView!!.findViewById<View>(R.id.profile_wall_all_posts).isEnabled = false
        }

        if (profile!!.isContentHidden())
            // Called with ?., so this step is skipped if the presenter field is still null.
            presenter?.onContentHidden()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built after super so the toolbar and paginated view exist. Both must be non-null here or
        // the !! throws.
        parallax = CommunityParallax(getToolbar()!!, toolbarShadow, getPaginatedView()!!, getPaginatedView()?.recyclerView!!)
        parallax.setup()
    }

    final override fun addToFavorites() {
        val activity = activity
        // abs makes the request id positive whatever the sign of userId.
        val task = FaveAddRequest(abs(userId))
            .buildCall(object : com.renrero.next.api.ApiCallback<Boolean>(activity) {
                override fun onSuccess(aBoolean: Boolean) {
                    (profile as CommunityProfile).isFavorite = true
                    if (activity != null) {
                        hideProgress()
                        Toast.makeText(activity, R.string.favorites_add_success, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        task.withContext(activity!!).runAsync()
    }

    final override fun removeFromFavorites() {
        val activity = activity
        val task = FaveRemoveRequest(abs(userId))
            .buildCall(object : com.renrero.next.api.ApiCallback<Any>(activity) {
                // Same flow as addToFavorites, but it clears the flag and the callback ignores the
                // response value.
                override fun onSuccess(any: Any?) {
                    (profile as CommunityProfile).isFavorite = false
                    if (activity != null) {
                        hideProgress()
                        Toast.makeText(activity, R.string.favorites_remove_success, Toast.LENGTH_SHORT).show()
                    }
                }
            })
        task.withContext(activity!!).runAsync()
    }

    final override fun openStats() {
        // The statistics screen takes the community's own (positive) id.
        StatsFragment.Builder().forGroup(-userId).start(activity)
    }
}
