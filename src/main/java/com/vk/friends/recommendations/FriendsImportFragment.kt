/*
 * Screen that imports the user's contacts or friends from one source (address book, Google,
 * Facebook, OK or Twitter), sends them to the server and lists the people it recommends.
 * FriendsImportBuilder puts the title, import type and credentials into the arguments. The
 * pagination helper bound in onCreateView calls loadPage, which loads the contacts for that type
 * off the main thread, switches into a FriendsRecommendationsRequest and maps the result into
 * adapter items that onLoaded adds. Clicks open a profile, compose an SMS invite or toggle a
 * friend request, and a toolbar search passes its query to the adapter.
 */
package com.vk.friends.recommendations

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.support.annotation.StringRes
import android.support.v7.widget.Toolbar
import android.telephony.TelephonyManager
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.AccessToken
import com.google.gson.Gson
import com.twitter.sdk.android.core.TwitterSession
import com.vk.api.account.FriendsRecommendationsRequest
import com.vk.api.execute.GmailGetContacts
import com.vk.api.execute.HideSuggestion
import com.vk.core.extensions.putLongKey
import com.vk.core.extensions.withLoadingDialogDefaults
import com.vk.core.fragments.BaseFragment
import com.vk.core.util.AppContextHolder
import com.vk.dto.common.ContactEntry
import com.vk.extensions.attachItemDecoration
import com.vk.extensions.bindScrollToTop
import com.vk.extensions.findViewNoClick
import com.vk.extensions.setupBackButton
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.navigation.NavigationBase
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
import com.renrero.next.data.Friends
import com.renrero.next.data.VKFromList
import com.renrero.next.ui.LoadingView
import com.renrero.next.utils.L
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import me.brasavel.appkit.views.ListDividerDecoration
import java.util.LinkedList

class FriendsImportFragment : BaseFragment(), PaginationHelper.PageListener<VKFromList<Item>> {

    /**
     * The key constants and accessors let the package's helper classes, such as the callables and
     * consumers, read the argument keys and the fragment's private adapter, stats name and search
     * flag.
     */
    companion object {
        private const val TOKEN_KEY = "token"
        private const val ACCOUNT_NAME_KEY = "account_name"
        private const val SESSION_KEY = "session"
        internal fun setSearchActive(fragment: FriendsImportFragment, active: Boolean) {
            fragment.searchActive = active
        }

        internal fun getAdapter(fragment: FriendsImportFragment): RecommendationsAdapter {
            return fragment.adapter
        }

        internal fun getTokenKey(): String {
            return TOKEN_KEY
        }

        internal fun getAccountNameKey(): String {
            return ACCOUNT_NAME_KEY
        }

        internal fun getSessionKey(): String {
            return SESSION_KEY
        }

        /**
         * Sends a subscribe request when state is true and a hide-suggestion request when it is
         * false, both tagged with this screen's stats name. Success updates the matching list item
         * through ItemUpdateConsumer, and failure goes to ApiErrorConsumer. The fragment needs an
         * attached activity for the loading dialog, otherwise activity!! throws.
         */
        internal fun toggleFriendRequest(fragment: FriendsImportFragment, profile: RequestUserProfile, state: Boolean) {
            val request = if (state)
                SetSubscriptionStatus.create(profile.uid, profile.ref, true).withRef(getStatsNameOf(fragment))
            else
                HideSuggestion(profile.uid, profile.ref).withRef(getStatsNameOf(fragment))

            request.observeDefault()
                    .withLoadingDialogDefaults(fragment.activity!!)
                    .subscribe(ItemUpdateConsumer(fragment, profile, state), ApiErrorConsumer(fragment))
        }

        internal fun getStatsNameOf(fragment: FriendsImportFragment): String {
            return fragment.statsName
        }

        // Collects the device's mobile numbers, grouped by raw contact
        fun loadPhoneContacts(): ContactsImportData {
            // The device's own line number is sent as the user id. It becomes an empty string when
            // it is null or when reading it throws, for example without the phone permission.
            val userLogin = try {
                (AppContextHolder.context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).line1Number ?: ""
            } catch (ex: Exception) {
                ""
            }
            var contacts = mutableListOf<ContactEntry>()
            try {
                // Selects data rows whose MIME type is phone and whose phone type is mobile. The
                // projection order fixes the column indices read below: 0 is the number, 1 the raw
                // contact id, 2 the display name.
                val cursor = AppContextHolder.context.contentResolver.query(ContactsContract.Data.CONTENT_URI, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Data.RAW_CONTACT_ID, ContactsContract.Data.DISPLAY_NAME), ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + "=?", arrayOf(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE.toString()), null)
                if (cursor != null && cursor.count != 0) {
                    cursor.moveToFirst()
                    // Rows are merged by raw contact id: two mobile rows with id 7 yield one
                    // entry, named from the first row and holding both numbers.
                    val mapUIDToContact = LongSparseArray<ContactEntry>()
                    do {
                        val uid = cursor.getLong(1)
                        var entry = mapUIDToContact.get(uid)

                        if (entry == null) {
                            entry = ContactEntry(cursor.getString(2), LinkedList<String>())
                            mapUIDToContact.putLongKey(uid, entry)
                        }

                        entry.phones.add(cursor.getString(0))
                    } while (cursor.moveToNext())
                    cursor.close()
                    // Values are read by index from the sparse array, which keeps its keys in
                    // ascending order, so contacts come out sorted by raw contact id.
                    contacts = (0 until mapUIDToContact.size()).map { mapUIDToContact.valueAt(it) }.toMutableList()
                } else {
                    cursor?.close()
                    L.d("cursor2.getCount = 0")
                }
            } catch (ex: Exception) {
                // Any failure is logged, and the contacts list stays empty, because the list is
                // assigned only after the whole cursor has been read.
                L.d(ex)
            }
            // Phone imports are the only ones that set enableOther, and they pass true to the
            // recommendations request.
            return ContactsImportData("phone", userLogin, contacts, true)
        }
    }

    /**
     * The type is stored in the arguments by ordinal and read back with values()[ordinal], so
     * reordering these constants changes which import a stored argument selects.
     */
    enum class ImportType {
        CONTACTS, GOOGLE, FACEBOOK, OK, TWITTER
    }

    /**
     * Builds the navigation arguments: the title resource and the import type ordinal are always
     * set, plus whatever credentials the chosen type later reads in loadContacts and the
     * callables.
     */
    class FriendsImportBuilder(@StringRes title: Int, type: ImportType) : NavigationBuilder(FriendsImportFragment::class.java) {
        init {
            args.putInt(NavigationBase.TITLE, title)
            args.putInt(NavigationBase.IMPORT_TYPE, type.ordinal)
        }

        /**
         * Facebook and Twitter share the session key: Facebook stores a parcelable AccessToken and
         * Twitter stores a Gson JSON string, so the reader must match the import type.
         */
        fun withAccessToken(token: AccessToken): FriendsImportBuilder {
            args.putParcelable(getSessionKey(), token)
            return this
        }

        fun withTwitterSession(session: TwitterSession): FriendsImportBuilder {
            args.putString(getSessionKey(), Gson().toJson(session).toString())
            return this
        }

        fun withToken(token: String): FriendsImportBuilder {
            args.putString(getTokenKey(), token)
            return this
        }

        /**
         * The Google import needs both values: loadContacts passes them to GmailGetContacts, and
         * EmailContactsMapper reads the account name again.
         */
        fun withTokenAndAccount(token: String, accountName: String): FriendsImportBuilder {
            args.putString(getTokenKey(), token)
            args.putString(getAccountNameKey(), accountName)
            return this
        }
    }

    private var paginatedView: RecyclerPaginatedView? = null

    /**
     * Created lazily because the listeners passed to it are declared further down. Property
     * initializers run in declaration order, so eager creation would pass the listeners before
     * they are set.
     */
    private val adapter: RecommendationsAdapter by lazy {
        RecommendationsAdapter(this, profileClickListener, inviteClickListener)
    }

    private var searchHelper: LoadingView? = null
    /**
     * Mirrors the search view's state so that onBackPressed can close search first.
     */
    private var searchActive = false
    /**
     * Supplies the user's friends and the mutual-contacts label to the recommendations request.
     */
    private var dataSource: FriendsRecommendationsRequest.Source = ContactsDataSource()
    /**
     * Stats referrer for this import type; without arguments the screen reports itself as search.
     * For example, a stored ordinal of 2 selects FACEBOOK and returns the Facebook name.
     */
    private val statsName: String
        get() {
            if (arguments != null) {
                val type = ImportType.values()[arguments!!.getInt(NavigationBase.IMPORT_TYPE)]
                return when (type) {
                    FriendsImportFragment.ImportType.CONTACTS -> StatsHelper.contactsName()
                    FriendsImportFragment.ImportType.GOOGLE -> StatsHelper.googleName()
                    FriendsImportFragment.ImportType.FACEBOOK -> StatsHelper.facebookName()
                    FriendsImportFragment.ImportType.OK -> StatsHelper.okName()
                    FriendsImportFragment.ImportType.TWITTER -> StatsHelper.twitterName()
                }
            } else {
                return StatsHelper.searchName()
            }
        }

    /**
     * Use-time section chosen with the same type mapping; it is opened in onResume and closed in
     * onPause.
     */
    private val useTimeSection: AppUseTime.Section
        get() {
            if (arguments != null) {
                val type = ImportType.values()[arguments!!.getInt(NavigationBase.IMPORT_TYPE)]
                return when (type) {
                    FriendsImportFragment.ImportType.CONTACTS -> AppUseTime.Section.friends_import_address_book
                    FriendsImportFragment.ImportType.GOOGLE -> AppUseTime.Section.friends_import_google
                    FriendsImportFragment.ImportType.FACEBOOK -> AppUseTime.Section.friends_import_facebook
                    FriendsImportFragment.ImportType.OK -> AppUseTime.Section.friends_import_odnoklassniki
                    FriendsImportFragment.ImportType.TWITTER -> AppUseTime.Section.friends_import_twitter
                }
            } else {
                return AppUseTime.Section.friends_search
            }
        }

    /**
     * Ignores the query and the helper. It loads the contacts for the stored type, then switchMap
     * starts a recommendations request with that data, so each new contacts emission replaces a
     * request still in flight. The result is then mapped into list items.
     */
    override fun loadNext(query: String?, helper: PaginationHelper): Observable<VKFromList<Item>> {
        val type = ImportType.values()[arguments!!.getInt(NavigationBase.IMPORT_TYPE)]
        val contacts = loadContacts(type).switchMap { result ->
            FriendsRecommendationsRequest(dataSource, result.service, result.contacts, result.userId, result.enableOther).observeDefault()
        }.map(RecommendationsListMapper)
        return contacts
    }

    /**
     * Every page, first or next, reloads the full import; the paging position comes only from the
     * nextFrom value set in onLoaded.
     */
    override fun loadPage(helper: PaginationHelper, isNext: Boolean): Observable<VKFromList<Item>> {
        return loadNext(null, helper)
    }

    /**
     * When isNext is true, the adapter is cleared before the new items are added. The subscription
     * is registered with addOnDestroy, and errors are only logged.
     */
    override fun onLoaded(result: Observable<VKFromList<Item>>?, isNext: Boolean, helper: PaginationHelper?) {
        result?.subscribe({
            if (isNext) {
                adapter.clear()
            }
            helper?.setNextFrom(it.nextFrom)
            adapter.addAll(it)
        }, ErrorLogConsumer)?.let { addOnDestroy(it) }
    }

    /**
     * Request profiles open with their ref so the profile screen receives the recommendation
     * source; both paths pass the stats name as the referrer.
     */
    private val profileClickListener = object : Consumer<UserProfile> {
        override fun accept(profile: UserProfile?) {
            if (profile is RequestUserProfile) {
                ProfileActivities.ProfileBuilder(profile.uid, profile.ref)
                        .setReferrer(statsName)
                        .start(activity)
            } else {
                ProfileActivities.ProfileBuilder(profile!!.uid)
                        .setReferrer(statsName)
                        .start(activity)
            }
        }
    }

    /**
     * Invite entries open the SMS composer addressed to the contact's phone. The message is the
     * contact's own text, or the default invite text when that is null or empty. A failure to
     * start the composer, such as having no SMS app, is only logged. Other entries toggle the
     * friend request with the given state.
     */
    private val inviteClickListener = object : ActionListener<RequestUserProfile, Boolean> {
        override fun onAction(profile: RequestUserProfile?, state: Boolean?, position: Int) {
            if (profile!!.invite) {
                try {
                    startActivity(Intent(Intent.ACTION_VIEW).setData(Uri.parse("sms:"))
                            .putExtra("address", profile.phone)
                            .putExtra("sms_body", if (profile.smsBody.isNullOrEmpty())
                                AppContextHolder.context.getString(R.string.friends_recommendations_invite_message)
                            else profile.smsBody))
                } catch (ex: Exception) {
                    L.d(ex)
                }
            } else {
                toggleFriendRequest(this@FriendsImportFragment, profile, state!!)
            }
        }
    }

    /**
     * Back first closes an active search and consumes the event; otherwise the fragment leaves
     * back handling to the default.
     */
    override fun onBackPressed(): Boolean {
        if (searchActive && searchHelper != null) {
            searchHelper?.setActive(false)
            return true
        }
        return false
    }

    /**
     * Reapplies the list decoration after a configuration change, the same call made once in
     * onCreateView.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        paginatedView?.attachItemDecoration(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_base_fragment, container, false)
        // The title comes from the resource id that FriendsImportBuilder put in the arguments.
        val toolbar = view.findViewNoClick<Toolbar>(R.id.toolbar)?.apply { setTitle(arguments!!.getInt(NavigationBase.TITLE)) }

        toolbar?.setupBackButton(this) {
            activity?.onBackPressed()
        }

        val paginatedView = view.findViewNoClick<RecyclerPaginatedView>(R.id.rpb_list)
        paginatedView.setLayoutType(AbstractPaginatedView.LayoutType.LINEAR).build()
        paginatedView.setAdapter(adapter)
        paginatedView.attachItemDecoration(null)
        paginatedView.setSwipeRefreshEnabled(false)

        // A divider is drawn only under request items whose view type is not 4. The bounds check
        // gives no item for positions outside the adapter's items, so those positions get no
        // divider.
        paginatedView.recyclerView?.addItemDecoration(ListDividerDecoration.createDefault(activity)
                .setFilter { position ->
                    val count = adapter.size()
                    val item = if (position < count && position >= 0) adapter.getItem2(position) else null
                    item?.type == Item.Type.REQUEST && adapter.getItemViewType(position) != 4
                })
        toolbar?.bindScrollToTop(paginatedView.recyclerView)
        // Binds this fragment as the page listener, so loading starts through loadPage and results
        // arrive through onLoaded.
        PaginationHelper.createWithStartFrom(this).bind(paginatedView)
        this.paginatedView = paginatedView
        // Search text goes only to the adapter's setSearchQuery; opening and closing the search
        // need no action here.
        searchHelper = LoadingView(activity, object : LoadingView.SearchListener {
            override fun onSearchOpened(query: String?) {}

            override fun onSearchChanged(query: String?) {
                adapter.setSearchQuery(query)
            }

            override fun onSearchClosed(query: String?) {}
        })
        // Keeps searchActive in step with the view, and clears the adapter query when search
        // closes.
        searchHelper?.setActiveListener { active ->
            setSearchActive(this, active)
            if (!active) {
                adapter.setSearchQuery(null)
            }
        }
        searchHelper?.onCreateOptionsMenu(toolbar?.menu, activity!!.menuInflater)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the destroyed view isn't held while the fragment lives on.
        paginatedView = null
    }

    /**
     * Picks the contact source. Address book and OK both read phone contacts, while Facebook and
     * Twitter call their services with the stored credentials; all four run on the io scheduler.
     * Google goes through GmailGetContacts and EmailContactsMapper.
     */
    private fun loadContacts(type: ImportType): Observable<ContactsImportData> {
        return when (type) {
            ImportType.CONTACTS -> Observable.fromCallable(PhoneContactsCallable).subscribeOn(Schedulers.io())
            ImportType.FACEBOOK -> Observable.fromCallable(FacebookFriendsCallable(this)).subscribeOn(Schedulers.io())
            ImportType.GOOGLE -> GmailGetContacts(arguments!!.getString(getTokenKey()), arguments!!.getString(getAccountNameKey()))
                    .toObservable().map(EmailContactsMapper(this))
            ImportType.OK -> Observable.fromCallable(OkFriendsCallable).subscribeOn(Schedulers.io())
            ImportType.TWITTER -> Observable.fromCallable(TwitterFriendsCallable(this)).subscribeOn(Schedulers.io())
        }
    }

    override fun onPause() {
        super.onPause()
        AppUseTime.closeSection(useTimeSection)
    }

    override fun onResume() {
        super.onResume()
        // Opens the use-time section while the screen is visible. onPause closes the same section,
        // since both read the type from the arguments.
        AppUseTime.openSection(useTimeSection)
    }

    /**
     * Gives the recommendations request the user's friends list and the plural text for a count of
     * mutual contacts.
     */
    private class ContactsDataSource : FriendsRecommendationsRequest.Source {
        override fun getFriends(): ArrayList<UserProfile> {
            val list = ArrayList<UserProfile>()
            Friends.getFriends(list)
            return list
        }

        override fun getCommonContacts(count: Int): String {
            return AppContextHolder.context.resources.getQuantityString(R.plurals.num_mutual_contacts, count, count)
        }
    }

    /**
     * Holds the service label, the user id sent with the contacts, the contacts themselves and
     * whether other recommendations are enabled; only loadPhoneContacts sets enableOther to true.
     */
    data class ContactsImportData(val service: String, val userId: String, val contacts: List<ContactEntry>, val enableOther: Boolean = false) {
        override fun toString(): String {
            return "Contacts(service=$service, userId=$userId, contacts=$contacts, enableOther=$enableOther)"
        }
    }
}
