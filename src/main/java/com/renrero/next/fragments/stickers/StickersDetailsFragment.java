/*
 * Shows one sticker pack in a dialog: a pager wrapped in InfinitePagerAdapter previews the pack's
 * sticker files over a parallax background with position dots, text views describe the pack, and
 * one button either reports, claims or buys it. The static helpers fetch a pack from the server
 * and open this fragment with it in the arguments, and onCreate unpacks it and builds the filtered
 * file list that the pager adapter reads. Clicks send free packs through a buy request and paid
 * ones through PurchasesManager, which gets activity results forwarded from the host. A successful
 * claim marks the fragment purchased, so the next bind closes it, and a receiver registered from
 * onStart to onStop rebinds when the same pack changes.
 */
package com.renrero.next.fragments.stickers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.vk.core.checkbox.SpinnerDrawable;
import com.vk.core.util.Screen;
import com.vk.core.util.ToastUtils;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.imageloader.view.VKHorizontalParallaxImageView;
import com.vk.imageloader.view.VKImageView;
import com.vk.navigation.NavigationBuilder;
import com.vk.navigation.NavigationHost;
import com.vk.navigation.NavigationSurface;
import com.vk.stickers.StickerConfig;
import com.vk.stickers.StickerStore;
import com.vk.stickers.views.animation.VKAnimationView;
import com.renrero.next.FragmentDialogActivity;
import com.renrero.next.R;
import com.renrero.next.TabletDialogActivity;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.store.StickerBuyRequest;
import com.renrero.next.api.store.StoreGetStickerStockItem;
import com.renrero.next.data.PurchasesManager;
import com.renrero.next.ui.FlowLayout;
import com.renrero.next.ui.widget.ViewPagerInfinite;
import com.renrero.next.ui.pager.InfinitePagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StickersDetailsFragment extends me.brasavel.appkit.a.AppKitFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, NavigationSurface {

    /**
     * View fields are looked up in onViewCreated and set back to null in onDestroyView, which is
     * why the pager scroll callbacks check pager for null before using it.
     */
    TextView buttonView;
    View okView;
    ProgressBar progressBar;
    View errorView;
    ViewPagerInfinite pager;
    VKHorizontalParallaxImageView parallaxBackground;

    TextView titleView;
    TextView subtitleView;
    TextView infoView;

    PagerDotsView dotsView;

    StickersDetailsFragment.StickerPagerAdapter pagerAdapter;

    /**
     * Set from the arguments in onCreate and replaced when a free claim succeeds or when an update
     * broadcast carries an equal item.
     */
    StickerStockItem stickerItem;
    PurchasesManager<StickerStockItem> purchasesManager;

    /**
     * Handles only the stickers-updated action: it swaps in the broadcast copy of the shown pack,
     * filters its files again and rebinds the text and button.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            byte actionIndex = -1;
            int hash = action.hashCode();
            // The hash case only narrows the match, and equals confirms the exact action string
            // before actionIndex becomes 0; any other action leaves it at -1 and does nothing.
            switch(hash) {
                case 1791721521:
                    if (action.equals("com.vkontakte.android.STICKERS_UPDATED")) {
                        actionIndex = 0;
                    }
            }

            switch(actionIndex) {
                case 0:
                    StickerStockItem item = intent.getParcelableExtra("item");
                    // Updates for other packs are ignored, because equals decides whether the
                    // broadcast item is the pack on screen.
                    if (StickersDetailsFragment.this.stickerItem.equals(item)) {
                        StickersDetailsFragment.this.stickerItem = item;
                        StickersDetailsFragment.this.collectVisibleStickers();
                        StickersDetailsFragment.this.bindStickerItem(StickersDetailsFragment.this.stickerItem);
                    }
                default:
            }
        }
    };
    /**
     * Set once a claim or purchase succeeds; every later bindStickerItem call then schedules the
     * screen to close.
     */
    boolean purchased = false;
    /**
     * Files the pager shows. They stay null until collectVisibleStickers runs and also stay null
     * if stickerItem is null, and getCount reads their length.
     */
    private String[] stickerFiles = null;

    /**
     * Loads the stock item for stickerId, tags it with the referrer and opens it, reloading the
     * default sticker set first when the pack is already owned and free.
     */
    public static void fetchAndOpen(final int stickerId, final String referrer, final Activity activity, final boolean generateLoot) {
        (new StoreGetStickerStockItem(stickerId)).setCallback(new ApiCallback<StickerStockItem>(activity) {
            @Override
            public final void onSuccess(StickerStockItem item) {
                item.setReferrer(referrer);
                if (item != null && true) {
                    if (item.isPurchased() && item.isFree()) {
                        StickerStore.getInstance().reloadDefault();
                    }
                }

                StickersDetailsFragment.open(item, activity);
            }
        }).withContext(activity).exec();
    }

    /**
     * Sends a buy request for stickerId and opens the item that the server returns, tagged with
     * the referrer.
     */
    public static void fetchAndShow(final int stickerId, final String referrer, final Context activity) {
        (new StickerBuyRequest(stickerId)).setCallback(new ApiCallback<StickerStockItem>(activity) {
            @Override
            public final void onSuccess(StickerStockItem item) {
                item.setReferrer(referrer);
                StickersDetailsFragment.open(item, activity);
            }
        }).withContext(activity).exec();
    }

    /**
     * Passes the item under "data" and its referrer under "referrer", then starts this fragment in
     * a centered dialog 360 dp wide with the sticker dialog animation.
     */
    public static void open(StickerStockItem item, Context context) {
        Bundle args = new Bundle();
        args.putParcelable("data", item);
        // onCreate reads this key back and sets it on the unparcelled item, so the referrer
        // reaches the fragment even apart from the parcel.
        args.putString("referrer", item.getReferrer());
        (new NavigationBuilder(StickersDetailsFragment.class, args)).withTarget(
                new TabletDialogActivity.Builder(FragmentDialogActivity.class)
                        .setWidth(me.brasavel.appkit.c.ViewHelper.dp(360f))
                        .setHeight(me.brasavel.appkit.c.ViewHelper.dp(32f))
                        .setGravity(Gravity.CENTER).setBackgroundColor(android.R.color.white)
                        .setStyle(R.style.StickerDialogAnim))
                .start(context);
    }

    // Animated (.json) stickers are left out when animations can't be used
    private void collectVisibleStickers() {
        // With no item there is nothing to filter, and stickerFiles keeps its previous value.
        if(stickerItem == null)
            return;
        List<String> variable = new ArrayList<String>();
        // Example: files {a.png, b.json, c.png} with canUseStickers false give stickerFiles
        // {a.png, c.png}; with it true all three are kept in order.
        for (int i = 0; i < this.stickerItem.getFiles().length; ++i) {
            String stickerFile = this.stickerItem.getFiles()[i];
            if (!StickerStore.getInstance().canUseStickers() && stickerFile.contains(".json")) {
                continue;
            }
            variable.add(stickerFile);
        }
        stickerFiles = variable.toArray(new String[variable.size()]);
    }

    /**
     * Needs the views from onViewCreated; the button, tick, progress and error views get their
     * state from the item through StoreItemHolder.bindButtonState.
     */
    final void bindStickerItem(StickerStockItem item) {
        this.titleView.setText(item.getTitle());
        this.subtitleView.setText(item.getSubtitle());
        this.infoView.setText(item.getInfo());
        StoreItemHolder.bindButtonState(item, this.buttonView, this.okView, this.progressBar, this.errorView);
        // After a successful claim the new state stays visible for one second, and then the
        // fragment closes itself from the main thread.
        if (this.purchased) {
            (new Handler(this.getActivity().getMainLooper())).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The delayed task may run after the user has left the screen, so it finishes
                    // only a fragment that is still shown.
                    if (StickersDetailsFragment.this.isVisible()) {
                        StickersDetailsFragment.this.finish();
                    }
                }

            }, 1000L);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By now onViewCreated has filled the view fields, so the first bind can safely set text
        // on them.
        this.bindStickerItem(this.stickerItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results may arrive through the host listener, and they are passed on only once onCreate
        // has built the manager.
        if (this.purchasesManager != null) {
            this.purchasesManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((NavigationHost)context).addActivityResultListener(this);
    }

    @Override
    public void onClick(final View view) {
        // The clicked view is disabled for 300 ms so that a quick double tap cannot start two
        // requests.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public final void run() {
                view.setEnabled(true);
            }
        }, 300L);
        // Usable packs only show a toast, unowned free packs are claimed through a buy request,
        // and unowned paid packs go to the purchase flow; an owned pack that can't be used does
        // nothing.
        if (this.stickerItem.canBeUsed()) {
            ToastUtils.show(this.stickerItem.getToastText());
        } else if (!this.stickerItem.isPurchased() && this.stickerItem.isFree()) {
            // A free pack is taken as the catalogue takes it; one's packs are then loaded again.
            new StickerBuyRequest(this.stickerItem.getId()).setCallback(new ApiCallback<StickerStockItem>(this.getActivity()) {
                @Override
                public final void success(StickerStockItem item) {
                    StickersDetailsFragment.this.purchased = true;
                    StickersDetailsFragment.this.stickerItem = item;
                    StickersDetailsFragment.this.bindStickerItem(item);
                    StickerStore.getInstance().reloadDefault();
                }
            }).wrapProgress(this.getActivity()).exec();
        } else if (!this.stickerItem.isPurchased()) {
            // The paid flow ends in onActivityResult, which hands the result to purchasesManager,
            // and that in turn calls these callbacks.
            this.purchasesManager.purchase(this.stickerItem, new PurchasesManager.PurchaseCallback<StickerStockItem>() {
                @Override
                public final void onPurchaseFailed(StickerStockItem item) {
                }

                @Override
                public final void onPurchaseSucceeded(StickerStockItem item) {
                    // Only the flag changes here, so the screen closes on the next bind, such as
                    // after an update broadcast for this pack.
                    StickersDetailsFragment.this.purchased = true;
                }
            });
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item has to be read before collectVisibleStickers, because that method returns early
        // while stickerItem is null.
        this.stickerItem = this.getArguments().getParcelable("data");
        this.collectVisibleStickers();
        this.stickerItem.setReferrer(this.getArguments().getString("referrer"));
        // Created in onCreate, before any click or activity result can use it.
        this.purchasesManager = new PurchasesManager<StickerStockItem>(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sticker_details, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.buttonView = null;
        this.okView = null;
        this.progressBar = null;
        this.errorView = null;
        this.pager = null;
        this.titleView = null;
        this.subtitleView = null;
        this.infoView = null;
        this.dotsView = null;
        this.pagerAdapter = null;
    }

    @Override
    public void onDetach() {
        ((NavigationHost)this.getActivity()).removeActivityResultListener(this);
        super.onDetach();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scroll events can come after onDestroyView has cleared pager.
        if(pager == null) {
            return;
        }
        this.pager.stopAutoScroll();
        // State 0 is the idle state: auto-scroll is stopped whenever the user drags or the pager
        // settles, and it starts again only once scrolling stops.
        if (state == 0) {
            this.pager.startAutoScroll();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if(pager == null) {
            return;
        }
        // The background offset moves from 0 toward -1 across the pages; for example, with page
        // count 4, position 1 and offset 0.5 it is -(1.5)/3 = -0.5.
        float pageCount = (float)((InfinitePagerAdapter)this.pager.getAdapter()).getPageCount();
        this.parallaxBackground.setOffset(-((float)position + positionOffset) / (pageCount - 1.0F));
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter position is passed as is, and PagerDotsView.setSelection reduces it to a dot
        // index.
        this.dotsView.setSelection(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.pager.stopAutoScroll();
        if (this.pagerAdapter != null) {
            this.pagerAdapter.pauseAnimations();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.pager.startAutoScroll();
        if (this.pagerAdapter != null) {
            this.pagerAdapter.resumeAnimations();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super is called only when a bundle is given.
        if (outState != null) {
            super.onSaveInstanceState(outState);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.vkontakte.android.STICKERS_UPDATED");
        // Only senders that hold the named permission can deliver this broadcast; onStop
        // unregisters the same receiver, so the two calls must stay paired.
        this.getActivity().registerReceiver(this.updateReceiver, filter, "com.renrero.next.permission.ACCESS_DATA", null);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.getActivity().unregisterReceiver(this.updateReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.buttonView = view.findViewById(R.id.sticker_button);
        this.okView = view.findViewById(R.id.sticker_ok);
        this.progressBar = view.findViewById(R.id.sticker_progress);
        this.errorView = view.findViewById(R.id.sticker_error);
        this.pager = view.findViewById(R.id.pager);
        this.parallaxBackground = view.findViewById(R.id.iv_parallax_bg);
        this.titleView = view.findViewById(R.id.title);
        this.subtitleView = view.findViewById(R.id.subtitle);
        this.infoView = view.findViewById(R.id.info);
        this.dotsView = view.findViewById(R.id.pager_dots_wrap);
        this.buttonView.setOnClickListener(this);
        this.errorView.setOnClickListener(this);
        // The byte argument only selects the constructor that outside code can reach, and its
        // value is ignored.
        this.pagerAdapter = new StickerPagerAdapter((byte)0);
        // The dots view reads the page count and current item from the pager's adapter, so it has
        // to be set up after setAdapter.
        this.pager.setAdapter(new InfinitePagerAdapter(this.pagerAdapter));
        this.pager.addOnPageChangeListener(this);
        this.dotsView.setViewPager(this.pager);
        SpinnerDrawable spinnerDrawable = new SpinnerDrawable(false);
        spinnerDrawable.setColors(-986896, -4210753);
        spinnerDrawable.setStrokeWidth(2.0F);
        spinnerDrawable.setClockwise(false);
        spinnerDrawable.setIndeterminate(false);
        this.progressBar.setProgressDrawable(spinnerDrawable);
        // The parallax background loads the pack's background image, which onPageScrolled then
        // shifts.
        this.parallaxBackground.load(this.stickerItem.getBackgroundUrl());
    }

    public static class PagerDotsView extends LinearLayout {
        /**
         * One layout params object, built once when the class loads, is shared by every dot: 12 dp
         * square with 1 dp left and right margins.
         */
        public static final LinearLayout.LayoutParams dotLayoutParams;
        static {
            dotLayoutParams = new LinearLayout.LayoutParams(Screen.dp(12.0F), Screen.dp(12.0F));
            int margin = Screen.dp(1.0F);
            dotLayoutParams.rightMargin = margin;
            dotLayoutParams.leftMargin = margin;
        }

        public PagerDotsView(Context context) {
            super(context);
        }

        public PagerDotsView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setSelection(int index) {
            // Positions past the dot count wrap round, so with 5 dots index 7 selects dot 2; at
            // least one dot must exist, because a zero child count makes the modulo throw.
            int selectedIndex = index % this.getChildCount();
            for(index = 0; index < this.getChildCount(); ++index) {
                this.getChildAt(index).setSelected(index == selectedIndex);
            }
        }

        public void setViewPager(ViewPager viewPager) {
            // Adds one dot per page and pre-selects the pager's current item; each call adds a new
            // set of dots, so it is made once per view.
            int pageCount = ((InfinitePagerAdapter)viewPager.getAdapter()).getPageCount();
            int currentItem = viewPager.getCurrentItem();
            for(int i = 0; i < pageCount; ++i) {
                ImageView dot = new ImageView(this.getContext());
                Drawable dotDrawable = this.getResources().getDrawable(R.drawable.sticker_pager_dot);
                dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                dot.setImageDrawable(dotDrawable);
                dot.setSelected(i == currentItem);
                this.addView(dot, dotLayoutParams);
            }

        }
    }

    private final class StickerPagerAdapter extends PagerAdapter {
        /**
         * Weak references let the pager remove animation views without this list keeping them
         * alive; pause and resume skip any reference that has been cleared.
         */
        private final ArrayList<WeakReference<VKAnimationView>> animationViews;
        private StickerPagerAdapter() {
            this.animationViews = new ArrayList<>();
        }
        StickerPagerAdapter(byte unused) {
            this();
        }

        public final void pauseAnimations() {
            Iterator iterator = this.animationViews.iterator();
            while(iterator.hasNext()) {
                // get returns null once the view has been collected, and such entries are stepped
                // over.
                VKAnimationView animationView = (VKAnimationView)((WeakReference)iterator.next()).get();
                if (animationView != null) {
                    animationView.pause();
                }
            }
        }

        public final void resumeAnimations() {
            Iterator iterator = this.animationViews.iterator();
            while(iterator.hasNext()) {
                VKAnimationView animationView = (VKAnimationView)((WeakReference)iterator.next()).get();
                if (animationView != null) {
                    animationView.resumeAnimation();
                }
            }
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public final int getCount() {
            return StickersDetailsFragment.this.stickerFiles.length;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            String stickerFile = StickersDetailsFragment.this.stickerFiles[position];
            Object view;
            // A .json file becomes an animation view of sticker size when animations are allowed;
            // any other file becomes an image view scaled to fit the center.
            if (stickerFile.contains(".json")) {
                if (!StickerStore.getInstance().canUseStickers()) {
                    return new VKImageView(StickersDetailsFragment.this.getActivity());
                }
                VKAnimationView file = new VKAnimationView(StickersDetailsFragment.this.getActivity());
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams();
                layoutParams.itemWidth = StickerConfig.stickerSize;
                layoutParams.itemHeight = StickerConfig.stickerSize;
                file.setLayoutParams(layoutParams);
                file.loadAnimation(stickerFile, false, 0);
                view = file;
                container.addView((View)file);
                this.animationViews.add(new WeakReference<VKAnimationView>(file));
            } else {
                view = new VKImageView(StickersDetailsFragment.this.getActivity());
                ((VKImageView)view).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                ((VKImageView)view).load(stickerFile);
                container.addView((View)view);
            }

            return view;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the added view itself, so comparing the page object with the
            // view by identity is enough.
            return view == object;
        }
    }
}
