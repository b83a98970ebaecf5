/*
 * Shows the sticker store: one StickerCatalogFragment page per catalog section in a tabbed pager,
 * a banner pager, and an optional notification above the tabs. doLoadData requests the catalog,
 * stores it in the shared catalog field and calls onDataLoaded to rebuild the pages. Then every
 * section except "new" is requested again, one at a time, through loadNextSection. Each result
 * replaces its section in the catalog and is pushed to every page. The banners, notification and
 * tabs form a header whose height sets each page's top padding, and applyScrollOffset slides that
 * header up as the visible page scrolls.
 */
package com.renrero.next.fragments.stickers;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.vk.api.base.ApiConfig;
import com.vk.common.view.UserNotificationView;
import com.vk.core.fragments.BaseFragment2;
import com.vk.core.fragments.BaseFragmentPagerAdapter;
import com.vk.core.fragments.FragmentManagerWrapper;
import com.vk.core.ui.Font;
import com.vk.core.util.Screen;
import com.vk.extensions.NavigationExtKt;
import com.vk.imageloader.view.VKImageView;
import com.vk.navigation.NavigationBuilder;
import com.vk.stickers.StickerStore;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;
import com.renrero.next.ViewUtils;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.store.GetStockItems;
import com.renrero.next.api.store.StoreGetCatalog;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.ui.pager.InfinitePagerAdapter;
import com.renrero.next.ui.widget.PagerSlidingTabStripBase;
import com.renrero.next.ui.widget.ViewPagerInfinite;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import me.brasavel.appkit.c.ViewHelper;

public class StickersStoreFragment extends me.brasavel.appkit.a.LoaderFragment {
    /**
     * Catalog from the last successful request, or null before that. It is read by both adapters,
     * the tab scroll listener and loadNextSection, which replaces its sections in place.
     */
    private StoreGetCatalog.StoreCatalog catalog;
    private ViewPagerInfinite bannersPager;
    private PagerSlidingTabStripBase tabStrip;
    private ViewPager pager;
    private View tabsWrap;
    private View notificationContainer;
    private UserNotificationView notificationView;

    /**
     * Pages built by onDataLoaded, one per section and in section order, so index i matches
     * catalog.sections and the pager position. Null before the first build.
     */
    private List<BaseFragment2> fragments;
    /**
     * Pixel height of the banner pager, set by updateBannerHeight and added into getHeaderHeight.
     */
    private int bannersHeight;
    private String ref;
    /**
     * One adapter instance is kept for the fragment's life; onDataLoaded only notifies it when the
     * catalog changes.
     */
    private PagerAdapter bannersAdapter = new InfinitePagerAdapter(new BannersAdapter());
    /**
     * Index of the "new" section to open once the pages exist; -1 when there is none or it has
     * already been applied.
     */
    private int pendingPage = -1;
    /**
     * Sections still waiting for their full contents; loadNextSection takes the front entry and
     * removes it on success.
     */
    private List<GetStockItems.StockItemsResult> sections;

    public StickersStoreFragment() {
        setLayout(com.renrero.next.R.layout.window_content_layout);
    }

    // Loads the full contents of the remaining sections one after another
    private void loadNextSection(){
        // Ends the chain when every queued section is done or the fragment is detached. The next
        // request starts only from onSuccess, so section requests never overlap.
        if(sections.isEmpty() || !isAdded())
            return;
        final GetStockItems.StockItemsResult section=sections.get(0);
        new GetStockItems(section.name, section.title, false, ref)
                .setCallback(new ApiCallback<GetStockItems.StockItemsResult>() {
                    @Override
                    public void onSuccess(GetStockItems.StockItemsResult result) {
                        // Drops the finished section so the next call fetches the one after it.
                        sections.remove(section);
                        StoreGetCatalog.StoreCatalog catalog=StickersStoreFragment.this.catalog;
                        // indexOf returns -1 when this section is no longer in the current
                        // catalog; the catalog is then left unchanged, but the pages still receive
                        // the result.
                        int index=catalog.sections.indexOf(section);
                        if(index>=0)
                            catalog.sections.set(index, result);
                        // The result is not matched to one page here; every catalog page gets it.
                        for(BaseFragment2 f:fragments)
                            if(f instanceof StickerCatalogFragment)
                                ((StickerCatalogFragment) f).refreshCatalog(result);
                        loadNextSection();
                    }
                }).execute();
    }

    @Override
    protected final void doLoadData() {
        // 0 means no single recipient. Only a one-element giftUsersIds list naming someone other
        // than the signed-in user selects one. For example, [42] with current uid 7 gives 42,
        // while [7] or [42, 43] gives 0.
        int toUserId = 0;
        if (getArguments() != null) {
            ArrayList<Integer> giftUsersIds = getArguments().getIntegerArrayList("giftUsersIds");
            if (giftUsersIds != null && giftUsersIds.size() == 1 && giftUsersIds.get(0) != AuthManager.getCurrent().getUid()) {
                toUserId = giftUsersIds.get(0);
            }
            ref = getArguments().getString("ref");
        }

        currentRequest = new StoreGetCatalog(toUserId, ref)
                .setCallback(new ApiCallback<StoreGetCatalog.StoreCatalog>(this) {
                    @Override
                    public void onSuccess(StoreGetCatalog.StoreCatalog catalog) {
                        StickersStoreFragment.this.catalog = catalog;
                        // Receiving the catalog resets the store's new-item count.
                        if (StickerStore.getInstance().getNumNewItems() > 0) {
                            StickerStore.getInstance().setNumNewItems(0);
                        }
                        // Remembers the first "new" section so onDataLoaded can open its page; later matches
                        // are ignored.
                        for (int i = 0; i < StickersStoreFragment.this.catalog.sections.size(); i++) {
                            if ("new".equals(StickersStoreFragment.this.catalog.sections.get(i).name)) {
                                pendingPage = i;
                                break;
                            }
                        }

                        // Puts the recipient ids on giftSection, which onDataLoaded hands to every
                        // page.
                        if (getArguments() != null) {
                            ArrayList<Integer> giftUsersIds = getArguments().getIntegerArrayList("giftUsersIds");
                            StickersStoreFragment.this.catalog.giftSection.userIds = giftUsersIds;
                        }

                        // Pages are built before the section queue starts, so each result from
                        // loadNextSection has pages to refresh.
                        onDataLoaded();
                        // The "new" section is left out of the queue and keeps its first contents.
                        sections=new ArrayList<>();
                        for(GetStockItems.StockItemsResult s:catalog.sections){
                            if(!s.name.equals("new"))
                                sections.add(s);
                        }
                        loadNextSection();
                    }
                })
                .execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Clears the badge when the fragment is created; the count itself is zeroed later, once
        // the catalog arrives.
        StickerStore.getInstance().clearNewItemsBadge();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.renrero.next.R.menu.store, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.renrero.next.R.id.settings) {
            Bundle args = getArguments();

            // A no_bottom_navigation argument selects MyStickersFragment.start, otherwise show is
            // used; both get the "store" referrer.
            if (args.getBoolean("no_bottom_navigation", false))
                MyStickersFragment.start(getActivity(), "store");
            else
                MyStickersFragment.show(getActivity(), "store");

        }
        // The settings item is still passed to the base class, and its result is returned in every
        // case.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When a catalog is already held, onDataLoaded rebuilds the pages from it directly.
        if (catalog == null) {
            loadData();
            return;
        }
        onDataLoaded();
    }

    @Override
    public final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(com.renrero.next.R.layout.sticker_store_fragment, container, false);

        bannersPager = (ViewPagerInfinite) root.findViewById(com.renrero.next.R.id.banners);

        tabStrip = (PagerSlidingTabStripBase) root.findViewById(com.renrero.next.R.id.tabs);
        tabStrip.setAutoExpand(false);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While swiping from page position to position + 1, blends the two pages' scroll
                // offsets by positionOffset so the header moves smoothly. For example, offsets
                // -100 and -300 at 0.25 give round(-100 + (-200 × 0.25)) = -150. The size check
                // skips the last page, which has no next page.
                if (catalog != null && catalog.sections.size() > position + 1) {
                    // The casts hold because onDataLoaded fills fragments only with
                    // StickerCatalogFragment.
                    int curScroll = ((StickerCatalogFragment) fragments.get(position)).getScrollOffset();
                    int nextScroll = ((StickerCatalogFragment) fragments.get(position + 1)).getScrollOffset();
                    applyScrollOffset(null, Math.round(curScroll + (nextScroll - curScroll) * positionOffset));
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabsWrap = root.findViewById(com.renrero.next.R.id.tabs_wrap);
        notificationContainer = root.findViewById(com.renrero.next.R.id.fl_notification_container);
        notificationView = (UserNotificationView) notificationContainer.findViewById(com.renrero.next.R.id.notification);
        notificationView.setOnHideCallback(new Function1<Object, Unit>() {
            @Override
            public Unit invoke(Object o) {
                notificationView.setNotification(null);
                notificationView.setVisibility(View.GONE);
                // Hiding the notification shrinks the header, so every page's top padding is
                // recomputed.
                refreshFragmentHeights();
                return Unit.INSTANCE;
            }
        });

        pager = (ViewPager) root.findViewById(com.renrero.next.R.id.pager);
        // Keeps five pages on each side of the current one attached.
        pager.setOffscreenPageLimit(5);

        tabStrip.setTypeface(Font.Medium.getTypeface(), Typeface.NORMAL);

        // Sizes the banner pager before its adapter is attached.
        updateBannerHeight();
        bannersPager.setOffscreenPageLimit(2);
        bannersPager.setAdapter(bannersAdapter);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setNavigationIcon(com.renrero.next.R.drawable.ic_not_close_24);
        getToolbar().setTitle(com.renrero.next.R.string.buy_stickers);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateBannerHeight();
        refreshFragmentHeights();
    }

    final void applyScrollOffset(BaseFragment2 fragment, int offset) {
        // A null fragment comes from the tab-swipe listener and always applies. A page's own
        // report applies only when it is the page currently shown.
        if (fragment == null || fragment == fragments.get(pager.getCurrentItem())) {
            // The header may slide up by at most the banner height plus the notification container
            // height. For example, banners 300 px and notification 60 px give a floor of -360: an
            // offset of -500 becomes -360, and -100 stays -100.
            int minOffset = -bannersPager.getHeight() - notificationContainer.getHeight();
            // All three views move by the same clamped amount, so the header moves as one block.
            tabsWrap.setTranslationY(Math.max(offset, minOffset));
            notificationContainer.setTranslationY(Math.max(offset, minOffset));
            bannersPager.setTranslationY(Math.max(offset, minOffset));
        }
    }

    @Override
    public final void onDataLoaded() {
        super.onDataLoaded();
        // Only the first notification is shown; a null or empty list hides the view.
        if (catalog != null && catalog.notifications != null && catalog.notifications.size() > 0){
            notificationView.setVisibility(View.VISIBLE);
            notificationView.setNotification(catalog.notifications.get(0));
        } else {
            notificationView.setVisibility(View.GONE);
            notificationView.setNotification(null);
        }
        // On a rebuild, the old pages are removed through the FragmentManagerWrapper and committed
        // once before the new pages replace them.
        if (fragments != null) {
            FragmentManagerWrapper fm = A();
            if (fm != null) {
                fm.clear();
                for (BaseFragment2 f : fragments) {
                    fm.remove(f);
                }
                fm.commit();
            }
        }
        // Each page receives its section, the shared gift section, the referrer, this fragment as
        // target and the current header height as top padding.
        fragments = new ArrayList<>(catalog.sections.size());
        for (int i = 0; i < catalog.sections.size(); i++) {
            StickerCatalogFragment sf = new StickerCatalogFragment()
                                        .setCatalog(catalog.sections.get(i))
                                        .setCatalogSection(catalog.giftSection);
            sf.getArguments().putString("key_ref", ref);
            sf.setTargetFragment(this);
            sf.setTopPadding(getHeaderHeight());
            fragments.add(sf);
        }
        // A fresh adapter is set, and the tab strip is rebound so its titles follow the new
        // sections.
        pager.setAdapter(new SectionsAdapter(fragments));
        tabStrip.setViewPager(pager);
        // The banner count comes from catalog, so the adapter must be told after catalog changes.
        bannersAdapter.notifyDataSetChanged();
        // Index 0 is already the first page, so only a later "new" section needs a jump. For
        // example, "new" at index 2 opens page 2 without animation and resets pendingPage to -1.
        if (pendingPage > 0) {
            pager.setCurrentItem(pendingPage, false);
            pendingPage = -1;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Banner auto-scroll runs only while the fragment is resumed.
        bannersPager.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        bannersPager.startAutoScroll();
    }

    final void refreshFragmentHeights() {
        // Nothing to resize before onDataLoaded has built the pages.
        if (fragments == null)
            return;
        for (BaseFragment2 f : fragments) {
            ((StickerCatalogFragment)f).setTopPadding(getHeaderHeight());
        }
    }

    /**
     * Banner height plus the tab row, plus the notification row while it is visible, plus 12 dp on
     * tablets. For example, on a phone, 300 + 48 + 56 gives 404 px.
     */
    private int getHeaderHeight() {
        int height = bannersHeight + getResources().getDimensionPixelSize(com.renrero.next.R.dimen.stickers_tabs_size);
        if (notificationView.getVisibility() == View.VISIBLE)
            height += getResources().getDimensionPixelSize(com.renrero.next.R.dimen.stickers_notifications_size);
        if (Screen.isTablet(getContext()))
            height += ViewHelper.dp(12);
        return height;
    }

    private void updateBannerHeight() {
        // On a non-tablet in a layout mode other than 0, the banner height is 0.466 of the display
        // width: 1080 px gives (int) 503.28 = 503. Otherwise a fixed dimension is used.
        if (!isTablet && ViewUtils.getLayoutMode(getActivity()) != 0)
            bannersHeight = (int) (Screen.getDisplaySize(getContext()).x * 0.466f);
        else
            bannersHeight = getResources().getDimensionPixelSize(com.renrero.next.R.dimen.stickers_banner_size);
        // Writes the height into the existing layout params, then requests layout so the new
        // height is applied, including after a configuration change.
        bannersPager.getLayoutParams().height = bannersHeight;

        bannersPager.requestLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The base class is called only for a non-null bundle.
        if (outState != null)
            super.onSaveInstanceState(outState);
    }

    /**
     * Pager adapter over the page list it was given. Titles are read from catalog.sections by the
     * same index, so the two must keep the same length and order.
     */
    private final class SectionsAdapter extends BaseFragmentPagerAdapter {
        private final List<BaseFragment2> fragments;

        public SectionsAdapter(List<BaseFragment2> fragments) {
            super(StickersStoreFragment.this.B(), true);
            this.fragments = fragments;
        }

        @Override
        public BaseFragment2 getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return catalog.sections.get(position).title;
        }
    }

    private final class BannersAdapter extends PagerAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            // Zero banners until a catalog arrives; onDataLoaded notifies the adapter afterwards.
            return (catalog == null || catalog.banners == null) ?
                    0 : catalog.banners.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View wrapper = LayoutInflater.from(container.getContext()).inflate(com.renrero.next.R.layout.apps_banners_item, container, false);
            VKImageView photoView = (VKImageView) wrapper.findViewById(com.renrero.next.R.id.image);
            final StoreGetCatalog.StoreBanner banner = catalog.banners.get(position);

            // Density above 1.5 picks the HD image, otherwise SD, and secure mode picks the secure
            // URL. For example, density 2.0 in secure mode loads imageSecureHd.
            float resDensity = ApiConfig.settings.getDensity();
            String imageUrl = ApiConfig.secureMode ?
                    (resDensity > 1.5f ? banner.imageSecureHd : banner.imageSecureSd) :
                    (resDensity > 1.5f ? banner.imageHd : banner.imageSd);
            photoView.load(imageUrl);

            container.addView(wrapper);

            // The banner is stored as the view tag so the shared onClick can tell which banner was
            // tapped.
            wrapper.setOnClickListener(this);
            wrapper.setTag(banner);
            return wrapper;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the page view itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void onClick(View v) {
            StoreGetCatalog.StoreBanner banner = (StoreGetCatalog.StoreBanner) v.getTag();

            // A Section banner animates the pager to the section with the same name, and no match
            // leaves the page unchanged. A StockItem banner opens the pack details. Any other
            // action does nothing.
            switch (banner.action) {
                case Section: {
                    for (int i = 0; i < catalog.sections.size(); i++) {
                        if (banner.sectionName.equals(catalog.sections.get(i).name)) {
                            pager.setCurrentItem(i, true);
                            break;
                        }
                    }
                }
                break;

                case StockItem: {
                    // Sets the "store" referrer first, so fetchAndShow passes it on when the item
                    // must be loaded.
                    banner.stockItem.setReferrer("store");
                    if (banner.stockItem.isLoaded())
                        StickersDetailsFragment.open(banner.stockItem, v.getContext());
                    else
                        StickersDetailsFragment.fetchAndShow(banner.stockItem.getId(), banner.stockItem.getReferrer(), v.getContext());
                }
                break;
            }
        }
    }

    /**
     * Navigation builder for this fragment. On tablets it registers a 652 dp wide dialog with the
     * gifts background; on other devices the background is white.
     */
    public static final class Builder extends NavigationBuilder {
        public Builder(Context context) {
            super(StickersStoreFragment.class);
            NavigationExtKt.withListenerOnTablet(this,
                    new TabletDialogActivity.Builder()
                            .setBackgroundColorRes(Screen.isTablet(context) ?
                                    com.renrero.next.R.color.gifts_dialog_bg : android.R.color.white)
                            .setWidth(ViewHelper.dp(652))
            );
        }

        public final Builder withRef(String ref) {
            this.args.putString("ref", ref);
            return this;
        }

        public final Builder withGiftUsers(List<Integer> giftUsers) {
            // putIntegerArrayList takes an ArrayList, so the given list is copied into one.
            this.args.putIntegerArrayList("giftUsersIds", new ArrayList<>(giftUsers));
            return this;
        }
    }
}
