/*
 * Shows the music subscription intro as a ViewPager of promo pages that ends with either the free
 * option or a subscription purchase. PromoAdapter picks between two page lists. The four-page list
 * ends on a plan page fed with friends' profiles from PromoLoader, and the three-page list ends
 * with a finish button. onCreate switches between them once the store request answers. Window
 * insets feed both the bottom padding of pages and the top padding the adapter gives pages it
 * builds later. Finishing the intro, by purchase or not, stores intro version 2 on the account and
 * sends it to the server.
 */
package com.vk.music.promo

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.support.v4.view.OnApplyWindowInsetsListener
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.fragments.BaseFragment2
import com.vk.core.ui.Font
import com.vk.core.util.Screen
import com.vk.extensions.setPaddingWithMask
import com.vk.music.view.MusicPromoImageView
import com.vk.navigation.NavigationBuilder
import com.vk.navigation.host.NavigationHost
import com.renrero.next.R
import com.renrero.next.UserProfile
import com.renrero.next.api.account.AccountRequests
import com.renrero.next.api.store.StoreRequest
import com.renrero.next.auth.AuthManager
import com.renrero.next.data.Analytics
import com.renrero.next.data.PurchasesManager
import com.renrero.next.data.Subscription
import com.renrero.next.data.SubscriptionOptions
import com.renrero.next.data.VKList
import com.renrero.next.fragments.money.PurchaseHelper
import com.renrero.next.ui.widget.PageIndicator
import io.reactivex.functions.Consumer

class PromoFragment : BaseFragment2(), NavigationHost {

    private var viewPager: ViewPager? = null
    private var pageIndicator: PageIndicator? = null
    private var titleView: TextView? = null
    private val loader = PurchaseHelper<Subscription>()
    private val promoLoader = PromoLoader()
    /**
     * Failure and success end the same way: the screen closes and the intro is recorded as seen.
     */
    private val purchaseListener = object : PurchasesManager.PurchaseCallback<Subscription> {
        override fun onPurchaseFailed(subscription: Subscription) = finishAndSubscribe()
        override fun onPurchaseSucceeded(subscription: Subscription) = finishAndSubscribe()
    }
    private val pageListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

        override fun onPageScrollStateChanged(state: Int) {}

        // Position 3 exists only in the four-page list, where it is the plan page, so the event
        // fires when that page is reached.
        override fun onPageSelected(position: Int) {
            pageIndicator?.setSelectedPage(position, true)
            if (position == 3) Analytics.event("music_intro_open4").send()
        }
    }
    /**
     * Advances one page with animation, and does nothing once the view is destroyed and viewPager
     * is null.
     */
    private val nextClickListener = View.OnClickListener { viewPager?.let { pager -> pager.setCurrentItem(pager.currentItem + 1, true) } }
    private val finishClickListener = View.OnClickListener { finishAndSubscribe() }
    /**
     * Starts with the four-page list when there is no music subscription. The intro version is
     * recorded before the purchase starts.
     */
    private val adapter = PromoAdapter(nextClickListener, finishClickListener, !AuthManager.getCurrent().hasMusicSubscription(), { subscription ->
        finishWithPurchase()
        Analytics.event("music_intro_paid").send()
        // The purchase result comes back to purchaseListener, which closes the screen and writes
        // the intro version again.
        loader.purchase(this@PromoFragment, subscription, purchaseListener)
    })

    /**
     * Phones get a single page slot, while tablets use the base class limit.
     */
    override fun getMaxPageCount(): Int = if (Screen.isTablet(context!!)) super.getMaxPageCount() else 1

    override fun hasBackButton(): Boolean {
        return true
    }

    /**
     * Closes the screen, then records the intro version locally and on the server.
     */
    private fun finishAndSubscribe() {
        finish()
        finishWithPurchase()
    }

    /**
     * Pairs with unregister in onDetach, so the helper is bound to the activity only while the
     * fragment is attached.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        loader.register(activity)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reassigning the adapter makes the pager drop and rebuild every page, so
        // orientation-dependent layouts such as the plan list's scroll direction are recreated.
        // The saved index is restored afterwards because swapping the adapter resets the position.
        // Without a pager, only the data change is signalled.
        val currentItem = viewPager?.currentItem ?: 0
        viewPager?.let { it.adapter = adapter } ?: adapter.notifyDataSetChanged()
        viewPager?.currentItem = currentItem
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Analytics.event("music_intro_open").send()
        // The answer chooses the page list. The four-page list is used only when the store reports
        // availability and the account has no music subscription; otherwise the three-page list is
        // used. Errors are ignored, which keeps the list chosen at construction, and the page
        // indicator is resized only while the view exists.
        StoreRequest(1).observeDefault().subscribe(Consumer<Subscription> { subscriptionOptions ->
            adapter.setFeatureSet(subscriptionOptions.isAvailable() && !AuthManager.getCurrent().hasMusicSubscription())
            pageIndicator?.setCountOfPages(adapter.count)
        }, Consumer<Throwable> { })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.music_promo_fragment, container, false)
        // Started before the pager is set up; results reach the plan list adapter whenever they
        // arrive, whether or not the plan page exists yet.
        promoLoader.loadProfiles(adapter)
        val pager = root.findViewById<ViewPager>(R.id.pager)
        pager.adapter = adapter
        pager.addOnPageChangeListener(pageListener)
        // There are at most four pages, so a limit of 4 keeps every page alive once built, and
        // swiping does not recreate them.
        pager.offscreenPageLimit = 4
        viewPager = pager
        ViewCompat.setOnApplyWindowInsetsListener(root, insetsListener)
        // The top inset is stored in the adapter through setSelectedPage and used as top padding
        // for pages built afterwards; pages already built keep their padding. Returning the insets
        // unconsumed lets the pages below receive them too.
        ViewCompat.setOnApplyWindowInsetsListener(pager, OnApplyWindowInsetsListener { _, insets ->
            adapter.setSelectedPage(insets.systemWindowInsetTop)
            insets
        })
        pageIndicator = root.findViewById(R.id.page_indicator)
        pageIndicator?.setCountOfPages(adapter.count)
        return root
    }

    /**
     * The adapter outlives the view, so only its bitmap cache is cleared. View references are
     * dropped so the fragment keeps no destroyed views.
     */
    override fun onDestroyView() {
        viewPager?.removeOnPageChangeListener(pageListener)
        viewPager = null
        pageIndicator = null
        titleView = null
        adapter.releaseImages()
        super.onDestroyView()
    }

    override fun onDetach() {
        loader.unregister(activity)
        super.onDetach()
    }

    /**
     * Resource ids for one page. Zero ids and a null listener mark a page whose layout reads none
     * of them.
     */
    private data class Item(@StringRes val title: Int, @StringRes val text: Int, @StringRes val button: Int, @DrawableRes val image: Int, val onClickListener: View.OnClickListener?)

    /**
     * Pages are chosen by position, not by item content. isFeatureSet selects which Item array
     * backs them and whether a fourth page, the plan page, exists.
     */
    private class PromoAdapter(nextListener: View.OnClickListener, finishListener: View.OnClickListener, private var isFeatureSet: Boolean, onSubscribe: (Subscription) -> Unit) : PagerAdapter(), PromoLoader.Listener {
        /**
         * Shared by every page's image view and emptied by releaseImages.
         */
        private val imageCache = PromoBitmapCache(2)
        /**
         * The fourth entry is all zeros because position 3 is built from the plan layout, which
         * reads no Item fields.
         */
        private val welcomeItems = arrayOf<Item>(Item(R.string.music_promo_title_artists, R.string.music_promo_text_artists, R.string.music_promo_button_0, R.drawable.music_promo_alice, nextListener), Item(R.string.music_promo_title_artists, R.string.music_promo_text_artists, R.string.music_promo_button_3, R.drawable.music_promo_artists, nextListener), Item(R.string.music_promo_title_search, R.string.music_promo_text_search, R.string.music_promo_button_2, R.drawable.music_promo_search, nextListener), Item(0, 0, 0, 0, null))
        /**
         * Ends on a features page whose button finishes the intro instead of advancing.
         */
        private val planItems = arrayOf<Item>(Item(R.string.music_promo_title_artists, R.string.music_promo_text_artists, R.string.music_promo_button_0, R.drawable.music_promo_alice, nextListener), Item(R.string.music_promo_title_artists, R.string.music_promo_text_artists, R.string.music_promo_button_3, R.drawable.music_promo_artists, nextListener), Item(R.string.music_promo_title_search, R.string.music_promo_text_search, R.string.music_promo_button_last, R.drawable.music_promo_search, finishListener))
        /**
         * The free choice logs its event and then finishes through the same listener as the
         * last-page button.
         */
        private val planAdapter = SubscriptionPlansAdapter(onSubscribe, View.OnClickListener {
            Analytics.event("music_intro_free").send()
            finishListener.onClick(it)
        })
        /**
         * Holds the window's top inset in pixels, not a page index; it becomes the top padding of
         * feature and plan pages.
         */
        private var selectedPage: Int = 0

        private val currentItems: Array<Item>
            get() = if (isFeatureSet) welcomeItems else planItems

        /**
         * Called for both empty results and load errors, and clears the plan list.
         */
        override fun onEmpty() {
            planAdapter.setItems(VKList())
        }

        override fun getCount(): Int {
            return currentItems.size
        }

        fun setSelectedPage(selectedPage: Int) {
            this.selectedPage = selectedPage
        }

        override fun isViewFromObject(view: View, o: Any): Boolean {
            // instantiateItem returns the page root itself, so identity decides the match.
            return view === o
        }

        override fun onLoaded(profiles: VKList<UserProfile>) {
            planAdapter.setItems(profiles)
        }

        fun setFeatureSet(featureSet: Boolean) {
            // Only a real change reloads, since every reload rebuilds all pages.
            if (isFeatureSet != featureSet) {
                isFeatureSet = featureSet
                notifyDataSetChanged()
            }
        }

        fun releaseImages() {
            imageCache.clear()
        }

        /**
         * Every page must be rebuilt on notifyDataSetChanged because a page's content and layout
         * depend on isFeatureSet, not just on its position.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val inflater = LayoutInflater.from(container.context)
            val items = currentItems
            // Position 0 uses the welcome layout, positions 1 and 2 the features layout, and 3 or
            // more the plan layout; the three-page list therefore never reaches the plan layout.
            val root: View = when {
                position == 0 -> {
                    inflater.inflate(R.layout.music_promo_item_welcome, container, false).also {
                        // The welcome page gets no top padding, only the shared bottom-inset
                        // handling.
                        ViewCompat.setOnApplyWindowInsetsListener(it, insetsListener)
                        it.findViewById<MusicPromoImageView>(R.id.image).setImage(items[position].image, imageCache)
                        it.findViewById<View>(R.id.button).setOnClickListener(items[position].onClickListener)
                    }
                }
                position < 3 -> {
                    inflater.inflate(R.layout.music_promo_item_features, container, false).also {
                        it.setPaddingWithMask(top = selectedPage)
                        val titleView = it.findViewById<TextView>(R.id.title)
                        titleView.setText(items[position].title)
                        titleView.typeface = Font.TTCommons.typeface
                        it.findViewById<TextView>(R.id.text).setText(items[position].text)
                        it.findViewById<MusicPromoImageView>(R.id.image).setImage(items[position].image, imageCache)
                        // Safe calls skip these steps when the inflated layout lacks the view.
                        it.findViewById<View>(R.id.button)?.setOnClickListener(items[position].onClickListener)
                        it.findViewById<TextView>(R.id.button_text)?.setText(items[position].button)
                    }
                }
                else -> {
                    inflater.inflate(R.layout.music_promo_item_select_plan, container, false).also {
                        val rv = it.findViewById<RecyclerView>(R.id.music_promo_content)
                        rv.setPaddingWithMask(top = selectedPage)
                        rv.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
                        rv.setHasFixedSize(true)
                        rv.adapter = planAdapter
                        // In landscape, 1 xor 1 gives 0 (HORIZONTAL); in portrait, 1 xor 0 gives 1
                        // (VERTICAL).
                        rv.layoutManager = LinearLayoutManager(rv.context, 1 xor (if (Screen.isLandscape(rv.context)) 1 else 0), false)
                    }
                }
            }
            container.addView(root)
            return root
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    /**
     * Arguments for opening the intro: either the fullscreen flag or orientation value 1, never
     * both.
     */
    class PromoArgs(fullscreen: Boolean) : NavigationBuilder(PromoFragment::class.java) {
        init {
            if (fullscreen)
                args.putBoolean("fullscreen", true)
            else {
                args.putInt("orientation", 1)
            }
        }
    }

    companion object {
        private val insetsListener = OnApplyWindowInsetsListener { v, insets ->
            val bottomInset = insets.systemWindowInsetBottom
            // Padding is reset only when it differs, so repeated inset passes trigger no extra
            // layout.
            if (v.paddingBottom != bottomInset) {
                v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottomInset)
            }
            insets
        }
        val isFreeUser: Boolean
            get() = 2 > AuthManager.getCurrent().getMusicIntroVersion()

        private fun finishWithPurchase() {
            // The local account is written first so isFreeUser changes at once; the server call's
            // result is not awaited here.
            AuthManager.edit().setMusicIntroVersion(2).apply()
            AccountRequests.setMusicIntroVersion(2).subscribeQuietly()
        }
    }
}
