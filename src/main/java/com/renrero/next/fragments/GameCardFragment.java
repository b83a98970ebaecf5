/*
 * Shows one game's card: a header with icon, title, subtitle and a play or install button, and
 * above it a list built from sections (app info, requests, feed, leaderboard, settings). The
 * presenter created in createPresenter loads the data and calls bindData, which fills the nested
 * adapter's section lists and then calls submitItems to flatten them into one item list. Three
 * broadcast receivers, registered in onCreate and unregistered in onDestroy, either ask the
 * presenter to refresh or remove one request in place. processRequests stores new requests in the
 * database on a background thread and raises notifications for notify requests.
 */
package com.renrero.next.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vk.api.base.ApiErrors;
import com.vk.core.concurrent.ExecutorHolder;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.games.GameFeedEntry;
import com.vk.dto.games.GameRequest;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.imageloader.view.VKImageView;
import com.vk.lists.BaseListAdapter;
import com.vk.lists.RecyclerPaginatedView;
import com.vk.navigation.NavigationBuilder;
import com.vk.newsfeed.EntriesListFragment;
import com.vk.newsfeed.contracts.GameCardContract;
import com.vk.newsfeed.contracts.NewsfeedContract;
import com.vk.newsfeed.presenters.GameWallPresenter;
import com.renrero.next.GameCardActivity;
import com.renrero.next.R;
import com.renrero.next.api.ApiCallback;
import com.renrero.next.api.apps.AppsSendGameRequest;
import com.renrero.next.api.apps.GameCardRequest;
import com.renrero.next.data.ApiApplication;
import com.renrero.next.data.GameLauncher;
import com.renrero.next.data.GameRequestMapper;
import com.renrero.next.data.db.DatabaseHelper;
import com.renrero.next.ui.drawables.RequestBgDrawable;
import com.renrero.next.ui.holder.ItemAdapter;
import com.renrero.next.ui.holder.ItemAdapter.Item;
import com.renrero.next.ui.holder.apps.AppFriendsHolder;
import com.renrero.next.ui.holder.apps.AppFriendsHolder.AppFriendsInfo;
import com.renrero.next.ui.holder.apps.AppSwitchHolder;
import com.renrero.next.ui.holder.apps.GameFeedHolder;
import com.renrero.next.ui.holder.apps.GameRequestAcceptHolder;
import com.renrero.next.ui.holder.apps.GameRequestHolder;
import com.renrero.next.ui.holder.apps.GroupSubscribeHolder;
import com.renrero.next.ui.holder.apps.GroupSubscribeHolder.GroupSubscribeItem;
import com.renrero.next.ui.holder.apps.LeaderboardHolder;
import com.renrero.next.ui.holder.apps.LeaderboardHolder.LeaderboardItem;
import com.renrero.next.ui.holder.apps.ShowAllHolder;
import com.renrero.next.ui.holder.apps.ShowAllHolder.ShowAllButton;
import com.renrero.next.ui.holder.misc.BackgroundHolder;
import com.renrero.next.ui.holder.misc.LoaderHolder;
import com.renrero.next.ui.holder.misc.TitleHolder;
import com.renrero.next.ui.recyclerview.SpanSizeLookup;
import com.renrero.next.utils.BundleUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses getArguments() from newArguments, so it must be built with those keys before getApp,
 * getAppIndex or the source lookups run.
 */
public final class GameCardFragment extends EntriesListFragment implements GameCardContract.View {
    private VKImageView appImage;
    private TextView playButton;
    private TextView subtitleView;
    private TextView titleView;
    @Nullable
    private ApiApplication app;
    /**
     * Weak references to the request row backgrounds made in onCreateViewHolder, so
     * processRequests can refresh them without keeping recycled holders alive.
     */
    private ArrayList<WeakReference<RequestBgDrawable>> bgDrawables = new ArrayList<>();
    /**
     * The show-all-requests click sets the flag, rebuilds only the request section, then resubmits
     * every section. Nothing in this class clears the flag, so later rebuilds, such as after
     * removeRequest, stay expanded.
     */
    private GameCardAdapter adapter = new GameCardAdapter(new OnClickListener() {
        @Override
        public final void onClick(View v) {
            adapter.showAllRequests = true;
            adapter.rebuildRequestItems();
            adapter.submitItems();
        }
    }, this);
    /**
     * Set through setListener and attached to the list by setListener or onViewCreated, whichever
     * finds the RecyclerView first.
     */
    private OnListReadyListener listener = null;
    /**
     * Stays null until createPresenter runs, which is why the reload receivers check it before
     * calling onRefresh.
     */
    private GameCardContract.Presenter presenter = null;
    private BroadcastReceiver requestsReloadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any reload-requests broadcast reloads the whole card through the presenter rather
            // than patching the list.
            if ("com.vkontakte.android.games.RELOAD_REQUESTS".equals(intent.getAction()) && presenter != null) {
                presenter.onRefresh();
            }
        }
    };
    private BroadcastReceiver deleteRequestReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if ("com.vkontakte.android.games.DELETE_REQUEST_ALL".equals(intent.getAction())) {
                FragmentActivity activity = getActivity();
                // Needs the adapter's items and a live activity, because removeRequest opens the
                // database through the activity.
                if (adapter != null && adapter.items != null && activity != null) {
                    // removeRequest rebuilds only the request section, so submitItems must follow
                    // to push the change into the visible list.
                    adapter.removeRequest(GameLauncher.requestFromIntent(intent), getActivity());
                    adapter.submitItems();
                }
            }
        }
    };
    private BroadcastReceiver installedReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Sent when installed state may have changed; a full refresh brings back the app's
            // playable and added flags.
            if ("com.vkontakte.android.games.RELOAD_INSTALLED".equals(intent.getAction()) && presenter != null) {
                presenter.onRefresh();
            }
        }
    };

    /**
     * Keeps each card section as its own list of items: app info, requests, feed, leaderboard and
     * settings. submitItems concatenates them in that fixed order. A null or empty section is left
     * out.
     */
    static final class GameCardAdapter extends ItemAdapter {
        ApiApplication app;
        GameCardRequest.AppData appData;
        AppFriendsInfo appInfoParams;
        Item appInfoItem;
        Item bottomDivider;
        final OnClickListener showAllListener;
        /**
         * Filled by bindData when the feed is not empty; otherwise it stays null and is skipped.
         */
        ArrayList<Item> feedItems;
        ArrayList<Item> leaderboardItems;
        GameCardFragment fragment;
        ArrayList<Item> requestItems;
        /**
         * false shows only part of the other requests; true shows them all and drops the show-all
         * button.
         */
        boolean showAllRequests;
        Item newsTitleItem;
        Item loaderItem;
        ArrayList<Item> settingsItems;

        /**
         * Every section starts as null, so submitItems shows nothing until bindData fills the
         * sections.
         */
        public GameCardAdapter(OnClickListener showAllListener, GameCardFragment fragment) {
            this.appInfoItem = null;
            this.bottomDivider = null;
            this.requestItems = null;
            this.feedItems = null;
            this.settingsItems = null;
            this.leaderboardItems = null;
            this.newsTitleItem = null;
            this.loaderItem = null;
            this.appInfoParams = null;
            this.appData = null;
            this.showAllRequests = false;
            this.showAllListener = showAllListener;
            this.fragment = fragment;
        }

        /**
         * Rebuilds the request section from appData. New requests come first, in reverse list
         * order, with dividers only between them. Then other requests follow, newest-indexed
         * first. Example: 2 new and 3 other gives itemsCount 5: title, new[1], divider, new[0],
         * then divider, other[2], divider, other[1]. Index 0 fails the loop test, so shownCount is
         * 4, which is less than 5, and a divider plus the show-all button closes the section.
         */
        private void rebuildRequestItems() {
            this.requestItems = null;
            int shownCount = 0;
            int itemsCount = 0;
            // appData must already be set by bindData; removeRequest checks for null before
            // calling here, but the show-all click does not.
            if (!this.appData.newRequests.isEmpty()) {
                itemsCount = 0 + this.appData.newRequests.size();
                this.requestItems = new ArrayList<>();
                this.requestItems.add(Item.ofFlag2(R.id.game_card_adapter_gameBlockTitle, Integer.valueOf(R.string.games_requests_title)));
                for (int i = this.appData.newRequests.size() - 1; i >= 0; i--) {
                    this.requestItems.add(Item.ofFlag1(R.id.game_card_adapter_request, this.appData.newRequests.get(i)));
                    shownCount++;
                    if (i != 0) {
                        this.requestItems.add(Item.ofFlag1(R.id.game_card_adapter_bg, Integer.valueOf(R.drawable.divider_game_feed)));
                    }
                }
            }
            if (!this.appData.otherRequests.isEmpty()) {
                itemsCount += this.appData.otherRequests.size();
                if (this.requestItems == null) {
                    this.requestItems = new ArrayList<>();
                    this.requestItems.add(Item.ofFlag2(R.id.game_card_adapter_gameBlockTitle, Integer.valueOf(R.string.games_requests_title)));
                }
                // only the last two are shown until the list is expanded
                int index = this.appData.otherRequests.size() - 1;
                // Only the last two other requests are shown until the list is expanded: with
                // five, indices 4 and 3 pass index > 2. With showAllRequests set, the loop runs down
                // to index 0.
                while ((index > this.appData.otherRequests.size() - 3 || this.showAllRequests) && index >= 0) {
                    // Size 1 means only the title is present, so no divider is placed before the
                    // first row.
                    if (this.requestItems.size() > 1) {
                        this.requestItems.add(Item.ofFlag1(R.id.game_card_adapter_bg, Integer.valueOf(R.drawable.divider_game_feed)));
                    }
                    this.requestItems.add(Item.ofFlag1(R.id.game_card_adapter_request, this.appData.otherRequests.get(index)));
                    shownCount++;
                    index--;
                }
                // When every request already fits, the section ends with the shared bottom divider
                // instead of a show-all button.
                if (this.showAllRequests || shownCount >= itemsCount) {
                    this.requestItems.add(this.bottomDivider);
                } else {
                    this.requestItems.add(Item.ofFlag1(R.id.game_card_adapter_bg, Integer.valueOf(R.drawable.divider_game_feed)));
                    this.requestItems.add(Item.ofFlag4(R.id.game_card_adapter_buttonShowAll, new ShowAllButton(R.string.games_show_all_requests, this.showAllListener)));
                }
                // Returning here skips the tail below, which would add a second closing divider.
                return;
            }
            // Reached only when there are new requests and no other requests; it closes the
            // section. With no requests at all, requestItems stays null and submitItems leaves the
            // section out.
            if (this.requestItems != null) {
                this.requestItems.add(this.bottomDivider);
            }
        }

        /**
         * Builds a fresh flat list on each call, so a section changes on screen only after it is
         * rebuilt and then passed through here.
         */
        public final void submitItems() {
            ArrayList arrayList = new ArrayList();
            if (this.appInfoItem != null) {
                arrayList.add(this.appInfoItem);
            }
            if (!(this.requestItems == null || this.requestItems.isEmpty())) {
                arrayList.addAll(this.requestItems);
            }
            if (!(this.feedItems == null || this.feedItems.isEmpty())) {
                arrayList.addAll(this.feedItems);
            }
            if (!(this.leaderboardItems == null || this.leaderboardItems.isEmpty())) {
                arrayList.addAll(this.leaderboardItems);
            }
            if (!(this.settingsItems == null || this.settingsItems.isEmpty())) {
                arrayList.addAll(this.settingsItems);
            }
            setItems(arrayList);
        }

        /**
         * Removes the request from all three appData lists by equality. It also deletes the stored
         * row when the id is positive, then rebuilds the request section. Callers still have to
         * call submitItems to show the change.
         */
        public final void removeRequest(GameRequest request, @NonNull Activity activity) {
            if (this.appData != null) {
                this.appData.newRequests.remove(request);
                this.appData.notifyRequests.remove(request);
                this.appData.otherRequests.remove(request);
                DatabaseHelper db = DatabaseHelper.getInstance(activity);
                // Requests without a positive id are assumed to have no database row, so only the
                // in-memory lists change.
                if (request.id > 0) {
                    db.getWritableDatabase().delete("game_requests", "_id=" + request.id, null);
                }
                rebuildRequestItems();
            }
        }

        /**
         * Changes the live item list directly: it appends the news title, if any, at the end and
         * removes the loader item. notifyDataSetChanged then redraws everything. Nothing changes
         * if the loader item is not in the list.
         */
        final void toggleLoader() {
            if (this.newsTitleItem != null) {
                getItems().add(this.newsTitleItem);
            }
            getItems().remove(this.loaderItem);
            notifyDataSetChanged();
        }

        @Override
        public final ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            Context context = viewGroup.getContext();
            // View types are the item ids used by the Item.of* calls in rebuildRequestItems and
            // bindData. An id with no case here gives a null holder.
            switch (type) {
                case R.id.game_card_adapter_bg :
                    return new BackgroundHolder(viewGroup);
                case R.id.game_card_adapter_gameBlockTitle :
                    return TitleHolder.create(viewGroup);
                case R.id.game_card_adapter_feedEntryWithoutDate :
                    GameFeedHolder feedHolder = new GameFeedHolder(viewGroup, false);
                    // The visit and click sources fall back to direct and catalog when the
                    // arguments lack them.
                    feedHolder.setLaunchInfo(false, BundleUtils.getString(this.fragment.getArguments(), "visitSource", "direct"), BundleUtils.getString(this.fragment.getArguments(), "clickSource", "catalog"));
                    return feedHolder;
                case R.id.game_card_adapter_feedEntryWithDate :
                    GameFeedHolder feedHolder2 = new GameFeedHolder(viewGroup, true);
                    feedHolder2.setLaunchInfo(false, BundleUtils.getString(this.fragment.getArguments(), "visitSource", "direct"), BundleUtils.getString(this.fragment.getArguments(), "clickSource", "catalog"));
                    return feedHolder2;
                case R.id.game_card_adapter_request :
                    // Each request holder gets its own background drawable, and a weak reference
                    // to it is recorded so GameLauncher.updateBackgrounds can reach it later.
                    GameRequestAcceptHolder requestAcceptHolder = new GameRequestAcceptHolder(context, BundleUtils.getString(this.fragment.getArguments(), "visitSource", "direct"), new RequestBgDrawable(), R.layout.apps_req_item);
                    WeakReference weakReference = new WeakReference(requestAcceptHolder.background);
                    this.fragment.bgDrawables.add(weakReference);
                    return requestAcceptHolder;
                case R.id.game_card_adapter_invite :
                    GameRequestHolder requestHolder = new GameRequestHolder(context, BundleUtils.getString(this.fragment.getArguments(), "visitSource", "direct"), new RequestBgDrawable());
                    WeakReference weakReference2 = new WeakReference(requestHolder.background);
                    this.fragment.bgDrawables.add(weakReference2);
                    return requestHolder;
                case R.id.game_card_adapter_settingButton :
                    return new AppSwitchHolder(context, true);
                case R.id.game_card_adapter_shareButton :
                    return new AppSwitchHolder(context, false);
                case R.id.game_card_adapter_appInfo :
                    return new AppFriendsHolder(context, this);
                case R.id.game_card_adapter_buttonShowAll :
                    return new ShowAllHolder(context);
                case R.id.game_card_adapter_lidearboardItem :
                    return new LeaderboardHolder(context);
                case R.id.game_card_adapter_newsTitle :
                    return new GroupSubscribeHolder(context);
                case R.id.game_card_adapter_loader :
                    return new LoaderHolder(viewGroup);
                default :
                    return null;
            }
        }
    }

    /**
     * Builds the arguments read by getApp, getAppIndex and the BundleUtils lookups. The index is
     * passed back to OnListReadyListener.attach.
     */
    public static Bundle newArguments(ApiApplication app, int indexInList, @NonNull String visitSource, @NonNull String clickSource) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("app", app);
        bundle.putInt("app_index_in_list", indexInList);
        bundle.putString("visitSource", visitSource);
        bundle.putString("clickSource", clickSource);
        return bundle;
    }

    /**
     * Reads 0 when the key is absent, because of Bundle.getInt's default.
     */
    private int getAppIndex() {
        return getArguments().getInt("app_index_in_list");
    }

    /**
     * Runs only while all four header views are bound, that is between onViewCreated and
     * onDestroyView. It is called from both places so the header fills whichever of the view or
     * the data arrives later.
     */
    private void updateHeader() {
        if (!(this.appImage == null || this.titleView == null || this.subtitleView == null || this.playButton == null)) {
            // The icon is loaded only when the photo has at least one image. Its size is chosen
            // from ViewHelper.dp(48.0f).
            if (getApp().photo != null && !getApp().photo.image.isEmpty()) {
                this.appImage.load(getApp().photo.getImageByWidth(me.brasavel.appkit.c.ViewHelper.dp(48.0f)).getUrl());
            }
            this.titleView.setText(getApp().title);
            this.subtitleView.setText(getApp().subtitle);
            // Playable apps show the play label; the rest show the install label on the same
            // button.
            this.playButton.setText(getApp().playable ? R.string.games_play_header : R.string.games_install_header);
        }
    }

    @Override
    public final void onReset() {
        // Passes the reset on to toggleLoader, which swaps the loader item for the news title.
        if (this.adapter != null) {
            this.adapter.toggleLoader();
        }
    }

    @Override
    @NonNull
    protected final View inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.game_card_fragment, container, false);
    }

    @Override
    public final void scheduleUpdate() {
        // No view means no update is scheduled; the fragment is not on screen to run one.
        View v = getView();
        if (v != null) {
            v.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The 2000 ms delay can outlast the fragment's resumed state, so the check
                    // skips processRequests if the user has left.
                    if (isResumed()) {
                        processRequests();
                    }
                }
            }, 2000);
        }
    }

    /**
     * Stores the loaded app and rebuilds every section from data, then submits the list once at
     * the end. Sections whose source data is empty keep their previous value, which may be null.
     */
    @Override
    public final void bindData(@NonNull GameCardRequest.AppData data) {
        FragmentActivity activity = getActivity();
        if (activity instanceof GameCardActivity) {
            ((GameCardActivity) activity).setApp(data.app);
        }
        this.app = data.app;
        // Header text now comes from the loaded app, not the parcelable in the arguments, because
        // this.app was just replaced.
        updateHeader();
        final String visitSource = BundleUtils.getString(getArguments(), "visitSource", "direct");
        this.adapter.app = data.app;
        this.adapter.appData = data;
        // The friends info row is shown only for an app that is not yet added; added apps get the
        // settings rows below instead.
        if (!(data.app == null || data.app.added)) {
            this.adapter.appInfoItem = Item.ofFlag6(R.id.game_card_adapter_appInfo, this.adapter.appInfoParams = new AppFriendsInfo(data.app, data.friends));
        }
        // Must be assigned before rebuildRequestItems, the leaderboard block and the feed block,
        // since each appends this same item to close its section.
        this.adapter.bottomDivider = Item.ofFlag4(R.id.game_card_adapter_bg, R.drawable.apps_top_padding_white_8);
        this.adapter.rebuildRequestItems();
        if (data.app != null && data.app.added) {
            this.adapter.settingsItems = new ArrayList<>();
            this.adapter.settingsItems.add(Item.ofFlag2(R.id.game_card_adapter_settingButton, this));
            this.adapter.settingsItems.add(Item.ofFlag1(R.id.game_card_adapter_bg, Integer.valueOf(R.drawable.divider_game_match_parent)));
            this.adapter.settingsItems.add(Item.ofFlag4(R.id.game_card_adapter_shareButton, this));
        }
        if (!data.leaderboard.isEmpty()) {
            this.adapter.leaderboardItems = new ArrayList<>();
            this.adapter.leaderboardItems.add(Item.ofFlag2(R.id.game_card_adapter_gameBlockTitle, Integer.valueOf(R.string.games_leaderboard_title)));
            int i = 0;
            // At most five entries are shown. get(i) is evaluated before ++i, so entry 0 gets rank
            // 1. With seven entries, ranks 1 to 5 are shown.
            while (i < data.leaderboard.size() && i < 5) {
                this.adapter.leaderboardItems.add(Item.ofFlag1(R.id.game_card_adapter_lidearboardItem, new LeaderboardItem(data.leaderboard.get(i), ++i)));
            }
            this.adapter.leaderboardItems.add(this.adapter.bottomDivider);
        }
        if (!data.feed.isEmpty()) {
            this.adapter.feedItems = new ArrayList<>();
            this.adapter.feedItems.add(Item.ofFlag2(R.id.game_card_adapter_gameBlockTitle, activity.getResources().getString(R.string.games_feed)));
            int index = 0;
            while (index < data.feed.size()) {
                GameFeedEntry entry = data.feed.get(index);
                this.adapter.feedItems.add(Item.ofFlag1(R.id.game_card_adapter_feedEntryWithDate, entry));
                if (index < data.feed.size() - 1) {
                    this.adapter.feedItems.add(Item.ofFlag1(R.id.game_card_adapter_bg, Integer.valueOf(R.drawable.divider_game_feed)));
                }
                index++;
            }
            // Two or more entries end with a button that opens the full feed for this app id. A
            // single entry ends with the bottom divider.
            if (data.feed.size() > 1) {
                this.adapter.feedItems.add(Item.ofFlag1(R.id.game_card_adapter_bg, Integer.valueOf(R.drawable.divider_game_feed)));
                ShowAllButton showAllButton = new ShowAllButton(R.string.show_all_feed, new OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        new NavigationBuilder(GameFeedFragment.class, GameFeedFragment.createArgs(visitSource, adapter.app.id)).start(activity);
                    }
                });
                this.adapter.feedItems.add(Item.ofFlag4(R.id.game_card_adapter_buttonShowAll, showAllButton));
            } else {
                this.adapter.feedItems.add(this.adapter.bottomDivider);
            }
        }
        GroupSubscribeItem informer = new GroupSubscribeItem(this.adapter.app.groupId, data.groupInfo);
        // The news title and the loader wrap the same informer; toggleLoader later shows the title
        // in place of the loader.
        this.adapter.newsTitleItem = Item.of(R.id.game_card_adapter_newsTitle, informer);
        this.adapter.loaderItem = Item.of(R.id.game_card_adapter_loader, informer);
        this.adapter.submitItems();
    }

    /**
     * If the list already exists, the listener is attached at once; otherwise onViewCreated
     * attaches it. A null listener is stored but never attached.
     */
    public final void setListener(OnListReadyListener listener) {
        this.listener = listener;
        RecyclerPaginatedView v = getPaginatedView();
        if (v != null) {
            RecyclerView recyclerView = v.getRecyclerView();
            if (recyclerView != null && listener != null) {
                listener.attach(recyclerView, getAppIndex());
            }
        }
    }

    @Override
    protected final NewsfeedContract.Presenter createPresenter() {
        // Kept in a field as well as returned so the receivers and the list code can reach the
        // same presenter.
        this.presenter = new GameWallPresenter(this);
        return this.presenter;
    }

    /**
     * Places the card's adapter ahead of the base error adapter, so the sections stay visible
     * above the error state.
     */
    @Override
    @NonNull
    public final RecyclerView.Adapter<ViewHolder> showError() {
        SectionAdapterWrapper wrapper = new SectionAdapterWrapper();
        wrapper.addAdapter(this.adapter);
        wrapper.addAdapter(super.showError());
        return wrapper;
    }

    /**
     * Falls back to the parcelable from newArguments until bindData stores the loaded app; after
     * that the loaded app is returned.
     */
    public final ApiApplication getApp() {
        if (this.app == null) {
            this.app = (ApiApplication) getArguments().getParcelable("app");
        }
        return this.app;
    }

    /**
     * First refreshes the recorded request backgrounds. Then, on a background thread, it stores
     * each new request that the database does not yet hold for this app. On the calling thread it
     * notifies each notify request that is not yet processed.
     */
    public final void processRequests() {
        GameLauncher.updateBackgrounds(this.bgDrawables);
        final Activity activity = getActivity();
        final GameCardRequest.AppData appData = this.adapter.appData;
        // The list is copied on the calling thread so the background loop does not read
        // appData.newRequests while the UI thread changes it, for example in removeRequest. The
        // copied references still point to the same request objects, so processed flags set below
        // are seen in appData.
        final List<GameRequest> newRequests = appData != null ? new ArrayList<GameRequest>(appData.newRequests) : null;
        ExecutorHolder.BackgroundExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                // appData and activity are captured before the task is posted, so the check covers
                // the values current at the time of the call.
                if (appData != null && activity != null) {
                    List<GameRequest> existingRequests = DatabaseHelper.getInstance(activity).getGameRequests(appData.app.id, null);
                    for (GameRequest r : newRequests) {
                        if (!existingRequests.contains(r)) {
                            DatabaseHelper.getInstance(activity).getWritableDatabase().insertWithOnConflict("game_requests", null, GameRequestMapper.toContentValues(r), 5);
                            r.processed = true;
                        }
                    }
                }
            }
        });
        if (this.adapter.appData == null || activity == null) {
            return;
        }
        // Every notify request is marked processed after the check, so a later call, such as the
        // one scheduleUpdate makes, notifies each request only once.
        for (GameRequest r : this.adapter.appData.notifyRequests) {
            if (!r.processed) {
                GameLauncher.notifyRequest(activity, r);
            }
            r.processed = true;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode -1 is Activity.RESULT_OK. The returned uid is the user the game invitation is
        // sent to for this app.
        if (requestCode == 3903 && resultCode == -1) {
            Bundle b = data.getExtras();
            AppsSendGameRequest.create(getApp().id, b.getInt("uid"), null, null).setCallback(new ApiCallback() {
                @Override
                public final void onSuccess(Object obj) {
                    // The fragment may be detached by the time the request completes, so the toast
                    // and error dialog run only while an activity exists.
                    if (GameCardFragment.this.getActivity() != null) {
                        Toast.makeText(GameCardFragment.this.getActivity(), R.string.invitation_sent, 0).show();
                    }
                }

                @Override
                public final void onError(VKApiExecutionException error) {
                    super.onError(error);
                    FragmentActivity activity = GameCardFragment.this.getActivity();
                    if (activity != null) {
                        ApiErrors.showError(activity, error);
                    }
                }
            }).wrapProgress(getActivity()).exec();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delete receiver uses the local broadcast manager, while the two reload receivers go
        // on the application context and take only broadcasts from senders holding the given
        // permission.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.deleteRequestReceiver, new IntentFilter("com.vkontakte.android.games.DELETE_REQUEST_ALL"));
        AppContextHolder.context.registerReceiver(this.installedReceiver, new IntentFilter("com.vkontakte.android.games.RELOAD_INSTALLED"), "com.renrero.next.permission.ACCESS_DATA", null);
        AppContextHolder.context.registerReceiver(this.requestsReloadReceiver, new IntentFilter("com.vkontakte.android.games.RELOAD_REQUESTS"), "com.renrero.next.permission.ACCESS_DATA", null);
    }

    @Override
    public final void onDestroy() {
        // Unregisters all three receivers registered in onCreate, so none keeps this fragment
        // alive after destroy.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.deleteRequestReceiver);
        // Any exception from unregistering is dropped so super.onDestroy still runs.
        try {
            AppContextHolder.context.unregisterReceiver(this.installedReceiver);
            AppContextHolder.context.unregisterReceiver(this.requestsReloadReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.appImage = null;
        this.titleView = null;
        this.playButton = null;
        this.subtitleView = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar tb = getToolbar();
        if (tb != null) {
            tb.setNavigationIcon(null);
            tb.setContentInsetsAbsolute(0, 0);
        }
        RecyclerPaginatedView pv = getPaginatedView();
        RecyclerView rv = pv != null ? pv.getRecyclerView() : null;
        if (pv != null) {
            // Swipe refresh is turned off, so reloads come only from the broadcasts or the base
            // fragment's own paths.
            pv.setSwipeRefreshEnabled(false);
        }
        // Covers the case where setListener ran before the view existed.
        if (listener != null && rv != null) {
            listener.attach(rv, getAppIndex());
        }
        final View headerView = view.findViewById(R.id.apps_header);
        final RecyclerView rv2 = rv;
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new SimpleOnGestureListener() {
            @Override
            public final boolean onDoubleTap(MotionEvent e) {
                if (rv2 != null) {
                    rv2.smoothScrollToPosition(0);
                }
                return true;
            }

            @Override
            public final boolean onDown(MotionEvent e) {
                return true;
            }
        });
        headerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        this.appImage = (VKImageView) headerView.findViewById(android.R.id.icon);
        this.titleView = (TextView) headerView.findViewById(android.R.id.text1);
        this.playButton = (TextView) headerView.findViewById(R.id.button_play);
        this.subtitleView = (TextView) headerView.findViewById(android.R.id.text2);
        headerView.findViewById(R.id.button_play).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The play button launches or installs through GameLauncher using the current app,
                // with the same source defaults as the list holders.
                GameLauncher.launch(getApp(), null, getActivity(), BundleUtils.getString(getArguments(), "visitSource", "direct"), BundleUtils.getString(getArguments(), "clickSource", "catalog"));
            }
        });
        updateHeader();
    }

    /**
     * Merges the card adapter and the error adapter into one list and passes span-size queries to
     * whichever part owns the position.
     */
    private static final class SectionAdapterWrapper extends me.brasavel.appkit.c.MergeRecyclerAdapter implements SpanSizeLookup {
        private SectionAdapterWrapper() {}

        /**
         * Converts a merged position into the owning adapter's local position before asking it for
         * the span. Example: if the first adapter has 10 items, position 12 asks the second
         * adapter about position 2.
         */
        @Override
        public final int getSpanSize(int position) {
            // The value from getAdapterForPosition is cast to SpanSizeLookup. A null result gives span 0.
            SpanSizeLookup lookup = (SpanSizeLookup) getAdapterForPosition(position);
            if (lookup != null) {
                return lookup.getSpanSize(getLocalPosition(position));
            }
            return 0;
        }
    }

    /**
     * Gets the list together with the index from newArguments once the list exists, as set up by
     * setListener or onViewCreated.
     */
    public interface OnListReadyListener {
        void attach(RecyclerView recyclerView, int index);
    }
}
