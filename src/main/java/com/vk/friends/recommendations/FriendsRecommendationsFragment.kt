/*
 * Builds the add-friends list: four fixed entry rows appear at once, and the server's
 * recommendations are appended once their request returns. Tapping a person opens their profile,
 * tagged with the recommendations referrer. An add or hide answer goes through answer(), which
 * sends the call and then redraws only that person's row. Every subscription is handed to
 * addOnDestroy, and errors go to ApiErrorHandler with the current activity.
 */
package com.vk.friends.recommendations

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.api.base.ApiErrorHandler
import com.vk.api.base.ApiRequest
import com.vk.api.execute.FriendsGetRecommendationsRequest
import com.vk.api.execute.HideSuggestion
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.ToastUtils
import com.vk.extensions.setupBackButton
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.RecyclerPaginatedView
import com.vk.permission.PermissionHelper
import com.vk.profile.ui.ProfileActivities
import com.vk.stats.StatsHelper
import com.renrero.next.ContactsSyncAdapterService
import com.renrero.next.R
import com.renrero.next.RequestUserProfile
import com.renrero.next.UserProfile
import com.renrero.next.api.execute.SetSubscriptionStatus
import com.renrero.next.callbacks.ActionListener
import com.renrero.next.callbacks.Consumer
import com.renrero.next.data.VKList

/**
 * The "add friends" screen: finding people by name, nearby or by a QR code, importing them from the phone's
 * contacts or another service, and the people the server recommends, each to add or to hide. The other
 * services' sign-ins (OK, Twitter, Google, Facebook) have no SDK here and say so.
 */
class FriendsRecommendationsFragment : BaseFragment() {

    /**
     * Lazy, so the adapter is made on first use in onCreateView and holds this fragment. Its
     * answer callback passes the person and the chosen Boolean to answer() and ignores the third
     * argument.
     */
    private val adapter by lazy {
        RecommendationsAdapter(this, Consumer<UserProfile> { profile ->
            ProfileActivities.ProfileBuilder(profile.uid).setReferrer(StatsHelper.friendsRecommendationsRef()).start(activity)
        }, ActionListener<RequestUserProfile, Boolean> { profile, state, _ -> answer(profile, state) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.layout_base_fragment, container, false)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)!!
        toolbar.setTitle(R.string.friends_recommendations_title)
        toolbar.setupBackButton(this) { activity?.onBackPressed() }
        val list = view.findViewById<RecyclerPaginatedView>(R.id.rpb_list)!!
        // The layout type is set and built before the adapter is attached.
        list.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).build()
        list.setAdapter(adapter)
        // The list has no pull-to-refresh, so recommendations load once each time the view is
        // created.
        list.setSwipeRefreshEnabled(false)
        list.showList()
        // The four fixed rows are shown before the request returns, so the screen has content
        // while it loads.
        val items = arrayListOf(RecommendationIconHolder.createSearchItem(), RecommendationIconHolder.createLocationItem(),
                RecommendationIconHolder.createQrItem(), Item(Item.Type.IMPORTS))
        adapter.setItems(items)
        // Each user in the result is wrapped in a RequestUserProfile flagged as a recommendation,
        // so the adapter can tell it apart from an incoming request.
        addOnDestroy(FriendsGetRecommendationsRequest(null, 50).observe().subscribe(io.reactivex.functions.Consumer<Any> { result ->
            val people = (result as VKList<*>).map { RequestUserProfile(it as UserProfile).apply { isRecommendation = true } }
            // If nobody is recommended, the list keeps only the four fixed rows and no section
            // title.
            if (people.isNotEmpty()) {
                // setItems replaces the whole list: the fixed rows, a title, then one REQUEST row
                // per person. For example, 3 people give 4 + 1 + 3 = 8 rows.
                adapter.setItems(items + Item(Item.Type.TITLE, title = R.string.friends_recommendations_title_other) +
                        people.map { Item(Item.Type.REQUEST, profile = it) })
            }
        }, io.reactivex.functions.Consumer<Throwable> { ApiErrorHandler.handleError(it, activity) }))
        return view
    }

    /** Adds the person (a friend request) or hides the recommendation; the row then shows which. */
    private fun answer(profile: RequestUserProfile, add: Boolean) {
        // Adding sends a subscription with status true, and hiding sends HideSuggestion. Both
        // carry the same referrer as the profile taps.
        val request: ApiRequest<Int> = if (add) SetSubscriptionStatus.create(profile.uid, true).withRef(StatsHelper.friendsRecommendationsRef())
                else HideSuggestion(profile.uid).withRef(StatsHelper.friendsRecommendationsRef())
        addOnDestroy(request.observe().subscribe({
            // The answer is stored only after the server accepts it, so on an error the row keeps
            // its buttons.
            profile.result = add
            // The row is found by its profile and replaced with itself, which makes the adapter
            // redraw it with the new result. If no row holds this profile, nothing changes.
            adapter.getItems().firstOrNull { it.profile == profile }?.let { adapter.replace(it, it) }
        }, { ApiErrorHandler.handleError(it, activity) }))
    }

    fun loginWithOk() = ToastUtils.show(R.string.friends_recommendations_service_unavailable)

    fun loginWithTwitter() = ToastUtils.show(R.string.friends_recommendations_service_unavailable)

    fun pickGmailAccount() = ToastUtils.show(R.string.friends_recommendations_service_unavailable)

    fun loginWithFacebook() = ToastUtils.show(R.string.friends_recommendations_service_unavailable)

    /** The user agreed to the contacts sync: once the contacts may be read, it is on and the import opens. */
    class ContactsPermissionListener(private val fragment: FriendsRecommendationsFragment) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            PermissionHelper.requestPermissionsForContext(fragment.activity, PermissionHelper.contactsPermissions,
                    R.string.permissions_contacts, R.string.permissions_contacts, {
                // Contact sync is switched on before the import screen opens.
                ContactsSyncAdapterService.enableSync()
                FriendsImportFragment.FriendsImportBuilder(R.string.friends_recommendations_contacts, FriendsImportFragment.ImportType.CONTACTS).start(fragment.activity)
            }, null)
        }
    }

    /**
     * The listener holds no state, so one shared object serves every dialog; cancelling just
     * closes the dialog.
     */
    object ContactsCancelListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }
}
