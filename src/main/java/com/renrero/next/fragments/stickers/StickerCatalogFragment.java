/*
 * Shows one sticker catalog as a scrolling list inside a FrameLayout, with a spinner that hides
 * once the catalog has items. Tablets get a two-column grid and other screens a single column with
 * dividers. The adapter reads the catalog field directly, so setting a new catalog and notifying
 * the adapter is how the list refreshes. While the fragment is started, a broadcast receiver swaps
 * updated sticker items in place and asks the store fragment to reload, and every scroll reports
 * an offset to that same store fragment. Buy taps send a purchase request and pass the result to
 * the purchases manager, which also receives forwarded activity results.
 */
package com.renrero.next.fragments.stickers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.vk.core.fragments.BaseFragment2;
import com.vk.core.fragments.FragmentEntry;
import com.vk.core.util.Screen;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.navigation.NavigationHost;
import com.vk.navigation.NavigationSurface;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.store.GetStockItems;
import com.renrero.next.api.store.StickerBuyRequest;
import com.renrero.next.api.store.StoreGetCatalog;
import com.renrero.next.data.PurchasesManager;
import com.renrero.next.ui.holder.BaseViewHolder;
import com.renrero.next.ui.recyclerview.DividerItemDecoration;
import com.renrero.next.ui.recyclerview.GridDecoration;
import com.renrero.next.ui.recyclerview.GridLayoutBuilder;
import com.renrero.next.ui.recyclerview.SpanSizeLookup;

import me.brasavel.appkit.c.ViewHelper;
import me.brasavel.appkit.views.UsableRecyclerView;

public final class StickerCatalogFragment extends BaseFragment2 implements NavigationSurface {
    /**
     * Created in onCreate. It receives each successful buy result and every activity result that
     * onActivityResult forwards.
     */
    private PurchasesManager<StickerStockItem> purchasesManager;
    /**
     * Null until setCatalog is called. While it is null the adapter reports zero items.
     */
    private GetStockItems.StockItemsResult catalog;
    private RecyclerView recyclerView;
    private StoreGetCatalog.StoreCatalogSection catalogSection;
    private ProgressBar progressBar;
    /**
     * Top of the first attached row minus topPadding, recomputed on every scroll.
     */
    private int scrollOffset;
    /**
     * Applied as the list's top padding, and also used to place the spinner below it.
     */
    private int topPadding;
    /**
     * May be null, for example after this fragment is rebuilt from its arguments. Code that needs
     * it then looks it up again by the id stored under key_target_fragment.
     */
    private StickersStoreFragment targetFragment = null;

    public StickerCatalogFragment() {
        // The arguments bundle is created here, so setTargetFragment and the key_ref reads can
        // call getArguments() without a null check.
        setArguments(new Bundle());
    }

    final StickerCatalogFragment setCatalogSection(StoreGetCatalog.StoreCatalogSection catalogSection) {
        this.catalogSection = catalogSection;
        return this;
    }

    /**
     * catalog must be non-null because its stickerItems is read at once. The spinner is hidden
     * only when the view already exists and the catalog has items.
     */
    final StickerCatalogFragment setCatalog(GetStockItems.StockItemsResult catalog) {
        this.catalog = catalog;
        if (!catalog.stickerItems.isEmpty() && progressBar != null)
            progressBar.setVisibility(View.GONE);
        return this;
    }

    public final void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
        if (recyclerView != null) {
            recyclerView.setPadding(recyclerView.getPaddingLeft(), topPadding, recyclerView.getPaddingRight(), 0);
            // When the list can move, this one-pixel scroll fires onScrolled, which recomputes
            // scrollOffset against the new padding and reports it.
            recyclerView.scrollBy(0, 1);
        }
    }

    public final void setTargetFragment(StickersStoreFragment targetFragment) {
        this.targetFragment = targetFragment;
        // The stored id lets the receiver and the scroll listener find the store fragment through
        // getFragmentRegistry() whenever the field is null.
        getArguments().putString("key_target_fragment", FragmentEntry.Companion.getImplId(targetFragment));
    }

    final int getScrollOffset() {
        return scrollOffset;
    }

    public final void refreshCatalog(GetStockItems.StockItemsResult catalog) {
        // Both this.catalog and recyclerView are dereferenced without checks, so this method needs
        // setCatalog and onCreateView to have run first. A catalog with a different name is
        // ignored.
        if (this.catalog.name.equals(catalog.name)) {
            this.catalog = catalog;
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Registered in onStart and unregistered in onStop, so broadcasts reach it only while the
     * fragment is started.
     */
    private BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.vkontakte.android.STICKERS_UPDATED":
                    StickerStockItem item = intent.getParcelableExtra("item");
                    if (catalog == null || catalog.stickerItems == null)
                        return;
                    // The search uses StickerStockItem equality. An item that is not in this
                    // catalog is ignored, so other catalogs' updates cause no redraw.
                    int index = catalog.stickerItems.indexOf(item);
                    if (index >= 0) {
                        catalog.stickerItems.set(index, item);
                        if (recyclerView != null && recyclerView.getAdapter() != null)
                            recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    break;
                case "com.vkontakte.android.STICKERS_RELOADED":
                    // Uses the same lazy lookup as the scroll listener, caching the found fragment
                    // in targetFragment.
                    StickersStoreFragment fragment = targetFragment;
                    if (fragment == null) {
                        String target_fragment = getArguments().getString("key_target_fragment");
                        if (!TextUtils.isEmpty(target_fragment)) {
                            BaseFragment2 f = getFragmentRegistry().findFragment(target_fragment);
                            if (f instanceof StickersStoreFragment)
                                targetFragment = (StickersStoreFragment) f;
                        }
                        fragment = targetFragment;
                    }
                    // Reloads only a store fragment whose loaded flag is set.
                    if (fragment != null && fragment.loaded)
                        fragment.loadData();
                    break;
            }
        }
    };
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // The button is disabled for 300 ms, so a quick double tap cannot start two buy
            // requests.
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    v.setEnabled(true);
                }
            }, 300);
            // The tapped view carries its StickerStockItem as its tag.
            StickerStockItem item = (StickerStockItem) v.getTag();
            // Taps on items that are already purchased do nothing.
            if (!item.isPurchased()) {
                new StickerBuyRequest(item.getId()).setCallback(new ApiCallback<StickerStockItem>(v.getContext()) {
                    @Override
                    public final void success(StickerStockItem result) {
                        // An empty or missing key_ref falls back to "store", the same default that
                        // onCreateViewHolder uses.
                        String ref = getArguments().getString("key_ref");
                        if (TextUtils.isEmpty(ref))
                            ref = "store";
                        result.setReferrer(ref);
                        purchasesManager.purchase(result, null);
                    }
                }).wrapProgress(v.getContext()).exec();
            }
        }
    };

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager exists only after onCreate, so a null check guards this call.
        if (purchasesManager != null)
            purchasesManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity must implement NavigationHost, or the cast throws. The listener added here
        // is removed in onDetach.
        purchasesManager = new PurchasesManager<>(this);
        ((NavigationHost) getActivity()).addActivityResultListener(this);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // True on tablets, which get a two-column GridLayoutManager.
        final boolean portraitGrid = Screen.isTablet(inflater.getContext());

        final RecyclerView list = new UsableRecyclerView(getActivity());
        list.setLayoutManager(portraitGrid ? new GridLayoutManager(getActivity(), 2) : new LinearLayoutManager(getActivity()));
        // With clipping off, rows scroll up into the top padding instead of being cut at its edge.
        list.setClipToPadding(false);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // getChildAt(0) is the first attached row, not always adapter position 0. With
                // topPadding 200 and that row's top at 150, scrollOffset becomes -50.
                View v = recyclerView.getChildAt(0);
                if (v != null) {
                    scrollOffset = v.getTop() - topPadding;
                    StickersStoreFragment fragment = targetFragment;
                    if (fragment == null) {
                        String target_fragment = getArguments().getString("key_target_fragment");
                        if (!TextUtils.isEmpty(target_fragment)) {
                            BaseFragment2 f = getFragmentRegistry().findFragment(target_fragment);
                            if (f instanceof StickersStoreFragment)
                                targetFragment = (StickersStoreFragment) f;
                        }
                        fragment = targetFragment;
                    }
                    if (fragment != null)
                        fragment.applyScrollOffset(StickerCatalogFragment.this, scrollOffset);
                }
            }
        });
        StickerAdapter adapter = new StickerAdapter();
        if (portraitGrid) {
            list.addItemDecoration(new GridDecoration().setColumnSpacing(2, ViewHelper.dp(12.0F)));
            GridLayoutBuilder builder = new GridLayoutBuilder(adapter, false);
            // Tablets get 24 dp of side padding, topPadding at the top and nothing at the bottom.
            list.setPadding((portraitGrid ? ViewHelper.dp(24.0F) : 0), topPadding, (portraitGrid ? ViewHelper.dp(24.0F) : 0), 0);
            builder.setSpacing(ViewHelper.dp(13.0F));
            builder.setDrawEdges(false);
            builder.setEdgePadding(0);
            list.addItemDecoration(builder);
        } else {
            // The divider is kept at least 1 thick even if ViewHelper.dp(0.5F) gives 0.
            list.addItemDecoration(new DividerItemDecoration(null, Math.max(1, ViewHelper.dp(0.5F)), 0x1E000000, 0).withInsets(ViewHelper.dp(88.0F), 0));
            // The single-column list keeps only the top padding.
            list.setPadding(0, topPadding, 0, 0);
        }
        list.setAdapter(adapter);

        // Kept so setTopPadding, refreshCatalog and the receiver can reach the list after
        // creation.
        recyclerView = list;
        progressBar = new ProgressBar(getActivity());
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewHelper.dp(40.0F), ViewHelper.dp(40.0F), Gravity.CENTER_HORIZONTAL));
        // The spinner sits ViewHelper.dp(16.0F) below the top padding, so the header area does not hide it.
        progressBar.setY(topPadding + ViewHelper.dp(16.0F));

        FrameLayout layout = new FrameLayout(getActivity());
        // A catalog set before the view existed hides the spinner here instead of in setCatalog.
        if (catalog != null && !catalog.stickerItems.isEmpty())
            progressBar.setVisibility(View.GONE);
        // In a FrameLayout, later children draw on top, so adding the spinner first puts the list
        // above it.
        layout.addView(progressBar);
        layout.addView(list);
        return layout;
    }

    @Override
    public final void onDetach() {
        ((NavigationHost) getActivity()).removeActivityResultListener(this);
        super.onDetach();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (outState != null)
            super.onSaveInstanceState(outState);
    }

    @Override
    public final void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vkontakte.android.STICKERS_UPDATED");
        intentFilter.addAction("com.vkontakte.android.STICKERS_RELOADED");
        // Only broadcasters holding that permission can deliver to this receiver.
        getActivity().registerReceiver(stickerReceiver, intentFilter, "com.renrero.next.permission.ACCESS_DATA", null);
    }

    @Override
    public final void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(stickerReceiver);
    }

    /**
     * Reads the outer catalog field on each call, so it always reflects the latest setCatalog or
     * refreshCatalog.
     */
    private final class StickerAdapter extends UsableRecyclerView.a_2 implements DividerItemDecoration.DividerProvider, SpanSizeLookup {
        @Override
        public final int getSpanSize(int position) {
            // Every position returns the same span size.
            return 31;
        }

        @Override
        public final String getImageURL(int section, int index) {
            // The section argument indexes stickerItems and index is ignored, which matches the
            // single image that getImageCountForItem reports per item.
            return catalog.stickerItems.get(section).getPhotoUrl();
        }

        @Override
        public final int getImageCountForItem(int position) {
            return 1;
        }

        @Override
        public final int getBlockType(int position) {
            return 1;
        }

        @Override
        public final int getItemCount() {
            // Returns 0 while catalog is null, so the list can attach before data arrives.
            return catalog == null ? 0 : catalog.stickerItems.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((BaseViewHolder) holder).bindItem(catalog.stickerItems.get(position));
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets the referrer, defaulting to "store".
            String ref = getArguments().getString("key_ref");
            if (TextUtils.isEmpty(ref))
                ref = "store";
            return new StoreItemHolder(parent, buyClickListener, catalogSection, ref);
        }

    }
}
