/*
 * Shows one music data source in a view that switches between three children: a progress child
 * while the first page loads, an error child with retry when loading fails before any tracks
 * exist, and a swipe-to-refresh list. The list is a single RecyclerView fed by an AdapterMerger
 * that joins, in order, a notification header, a playlists block, add-playlist and shuffle rows,
 * the tracks and a loading footer. updateContent decides from model state which of these headers
 * are visible. While attached, the view registers with the model, the player and the queue, and
 * their callbacks update the list, show toasts and refresh playing indicators. Clicks,
 * pull-to-refresh, load-more and track menu actions are all routed through one PageListener.
 */
package com.vk.music.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.vk.api.base.ApiErrors;
import com.vk.common.view.ActionUserNotificationView;
import com.vk.core.extensions.TextViewExtensionsKt;
import com.vk.core.util.CollectionUtils;
import com.vk.core.util.ContextUtils;
import com.vk.core.util.ToastUtils;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.vk.lists.AdapterMerger;
import com.vk.music.MusicListInsets;
import com.vk.music.artists.chooser.ArtistChooserBottomSheet;
import com.vk.music.dto.Playlist;
import com.vk.music.fragment.addplaylist.AddPlaylistFragmentBuilder;
import com.vk.music.fragment.PlaylistFragment;
import com.vk.music.fragment.playlists.PlaylistsFragmentBuilder;
import com.vk.music.fragment.menu.ActionsBottomSheet;
import com.vk.music.fragment.menu.TrackMenuDialog;
import com.vk.music.model.MusicDataSource;
import com.vk.music.model.MusicPlayerModel;
import com.vk.music.model.PlayerModel;
import com.vk.music.playlist.AddToPlaylistAction;
import com.vk.music.ui.playlists.PlaylistAdapter;
import com.vk.music.ui.playlists.PlaylistsBlockAdapter;
import com.vk.music.ui.track.PlayingIndicatorHolder;
import com.vk.music.ui.track.TrackListAdapter2;
import com.vk.music.view.adapter.ToggleItemAdapter;
import com.renrero.next.R;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.functions.Callback2;
import com.renrero.next.data.UserNotification;
import com.renrero.next.ui.ErrorViewHelper;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import me.brasavel.appkit.views.UsableRecyclerView;

@SuppressLint("ViewConstructor")
public final class MusicPageView extends ViewAnimator implements MusicDataSource.MusicDataListener,
        MusicPlayerModel.MusicPlayerListener, PlayerModel.PlayerModelObserver,
        AddToPlaylistAction.Callback {
    private final Activity activity;
    final LayoutInflater inflater;
    /**
     * Single listener object reused for refresh, load-more, header clicks, the playlists block and
     * track menu actions.
     */
    final PageListener pageListener;

    private final MusicDataSource model;

    /**
     * Header and footer adapters, listed here in the order the merger places them on screen.
     */
    private final NotificationHeaderAdapter notificationAdapter;
    private final PlaylistsBlockAdapter playlistsHeaderAdapter;
    private final ToggleItemAdapter addPlaylistHeader;
    private final ToggleItemAdapter shuffleHeader;
    private final ToggleItemAdapter loadingFooter;

    private final PlaylistAdapter playlistsAdapter;
    private final TrackListAdapter2 tracksAdapter;
    /**
     * Container from the layout that receives the optional external empty view.
     */
    private final FrameLayout emptyWrapper;

    /**
     * Reset on configuration changes.
     */
    @Nullable
    private PagingHelper pagingHelper;
    /**
     * Stays null unless the three-argument constructor is used, and in that case every
     * empty-placeholder update does nothing.
     */
    private View emptyView = null;

    private final MusicListInsets listInsets;
    @Nullable
    private AddToPlaylistAction addToPlaylistAction;

    View progressView;
    final ErrorViewHelper errorHolder;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;

    /**
     * Row adapter holding at most one row: the count is 1 while visible and 0 otherwise, and the
     * row shows the model's first notification.
     */
    private static final class NotificationHeaderAdapter extends UsableRecyclerView.Adapter {
        private final LayoutInflater inflater;
        private MusicDataSource model;
        private Function1<UserNotification, Unit> onHideCallback;
        private final int viewType;

        private boolean visible = true;

        NotificationHeaderAdapter(@NonNull LayoutInflater inflater, @NonNull MusicDataSource model, Function1<UserNotification, Unit> onHideCallback,
                                  int viewType) {
            this.inflater = inflater;
            this.model = model;
            this.onHideCallback = onHideCallback;
            this.viewType = viewType;
        }

        /**
         * Posts a RecyclerView change only when the value actually flips, so the count and the
         * insert/remove notifications stay consistent; repeated calls with the same value do
         * nothing.
         */
        void setVisible(boolean visible) {
            if (visible != this.visible) {
                this.visible = visible;
                if (this.visible) {
                    notifyItemInserted(0);
                } else {
                    notifyItemRemoved(0);
                }
            }
        }

        @Override
        public int getItemCount() {
            return visible ? 1 : 0;
        }

        @Override
        public long getItemId(int position) {
            // Returns one fixed id for the single row (-1 for the view type 1 used here), which
            // the merger's stable ids rely on.
            return -viewType;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.music_user_notification, parent, false);
            ActionUserNotificationView notificationView = view.findViewById(R.id.notification);

            // The notification is read once, when the holder is created; because onBindViewHolder
            // is empty, a holder that gets rebound keeps the notification it was created with.
            if (model.getNotifications() != null) {
                notificationView.setNotification((UserNotification) model.getNotifications().get(0));
            }

            notificationView.setOnHideCallback(onHideCallback);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }
    }

    private void setNotificationVisible(boolean visible) {
        notificationAdapter.setVisible(visible);
    }

    public MusicPageView(@NonNull Context context, @NonNull MusicDataSource model) {
        super(context);

        this.activity = ContextUtils.findActivity(context);
        this.model = model;
        inflater = LayoutInflater.from(activity);
        pageListener = new PageListener();
        inflater.inflate(R.layout.music_page, this);
        // With this off, the ViewAnimator measures only the child it shows, so its size follows
        // the visible state.
        setMeasureAllChildren(false);

        progressView = findViewById(R.id.progress);

        emptyWrapper = findViewById(R.id.empty_wrapper);

        errorHolder = new ErrorViewHelper(findViewById(R.id.error));
        errorHolder.setOnRetryClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                retryLoad();
            }
        });

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.header_blue);
        refreshLayout.setOnRefreshListener(pageListener);

        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);

        // Load-more events go to pageListener.onLoadMore, which asks for a page only while the
        // model reports a next one.
        EndlessScrollListener scrollListener = new EndlessScrollListener(layoutManager, 15);
        scrollListener.setLoadMoreListener(pageListener);
        recyclerView.addOnScrollListener(scrollListener);

        playlistsAdapter = new PlaylistAdapter(new Function2<View, Playlist, Unit>() {
            @Override
            public final Unit invoke(View view, Playlist item) {
                Playlist playlist = (Playlist) item;
                // The playlist is opened as the page's model knows it, with the page's refer.
                new PlaylistFragment.PlaylistFragmentBuilder(MusicPageView.this.model.asPlaylist(playlist), MusicPageView.this.model.getPlayerRefer().getRef()).show
                        (activity);
                return Unit.INSTANCE;
            }
        }, null, R.layout.music_playlist_item2, false);
        // Hiding the notification from its own view collapses the header row through
        // setVisible(false).
        notificationAdapter = new NotificationHeaderAdapter(inflater, model, new Function1<UserNotification, Unit>() {
            @Override
            public final Unit invoke(UserNotification userNotification) {
                MusicPageView.this.setNotificationVisible(false);
                return Unit.INSTANCE;
            }
        }, 1);
        playlistsHeaderAdapter = new PlaylistsBlockAdapter(pageListener, playlistsAdapter);

        // Row factory for view type 3. Its click goes to PageListener, which dispatches on the
        // view id, so the layout's root view must carry music_add_playlist_btn for the click to
        // act.
        addPlaylistHeader = new ToggleItemAdapter(new Callback2() {
            @Override
            public final Object call(Object obj) {
                ViewGroup viewGroup = (ViewGroup) obj;
                TextView v = (TextView) MusicPageView.this.inflater.inflate(R.layout.music_header_add_playlist, viewGroup, false);
                TextViewExtensionsKt.setStartDrawableRes(v, R.drawable.ic_list_add_24, R.color.music_action_button_blue);
                v.setOnClickListener(MusicPageView.this.pageListener);
                return v;
            }
        }, 3);

        // Same pattern with view type 4; the root view must carry music_shuffle_btn for
        // PageListener to act on the click.
        shuffleHeader = new ToggleItemAdapter(new Callback2() {
            @Override
            public final Object call(Object obj) {
                ViewGroup viewGroup = (ViewGroup) obj;
                TextView v = (TextView) MusicPageView.this.inflater.inflate(R.layout.music_header_shuffle, viewGroup, false);
                TextViewExtensionsKt.setStartDrawableRes(v, R.drawable.ic_shuffle_24, R.color.music_action_button_blue);
                v.setOnClickListener(MusicPageView.this.pageListener);
                return v;
            }
        }, 4);

        loadingFooter = new ToggleItemAdapter(inflater, R.layout.music_footer_loading, 7);

        tracksAdapter = new TrackListAdapter2.Builder(model.getQueue())
                .setLayoutRes(R.layout.music_audio_item_playlist)
                .setMenuClickHandler(new Function2<View, MusicTrack, Unit>() {
                    @Override
                    public final Unit invoke(View view, MusicTrack item) {
                        MusicTrack track = (MusicTrack) item;
                        MusicPageView.this.model.getQueue().playTracks(track, MusicPageView.this.model.getTracks(), MusicPageView.this.model.getPlayerRefer());
                        return null;
                    }
                })
                .setItemClickHandler(new Function2<View, MusicTrack, Unit>() {
                    @Override
                    public final Unit invoke(View view, MusicTrack item) {
                        MusicTrack track = (MusicTrack) item;
                        new TrackMenuDialog.TrackActionMenu(track, pageListener, MusicPageView.this.model.getPlayer(), MusicPageView.this.model.getQueue(), MusicPageView.this.model.getPlayerRefer()).showIn(activity);
                        return null;
                    }
                }).build();

        // The argument order sets the on-screen order of the sections, and stable ids let
        // RecyclerView track rows across the merged adapters.
        AdapterMerger merger = AdapterMerger.merge(notificationAdapter, playlistsHeaderAdapter, addPlaylistHeader, shuffleHeader, tracksAdapter, loadingFooter);
        merger.setHasStableIds(true);
        recyclerView.setAdapter(merger);
        pagingHelper = PagingHelper.create(recyclerView);
        listInsets = new MusicListInsets(recyclerView);
    }

    /**
     * The external empty view starts hidden and is only shown by updateEmptyPlaceholder once
     * tracks have loaded.
     */
    public MusicPageView(Context context, MusicDataSource model, View emptyView) {
        this(context, model);
        this.emptyView = emptyView;
        this.emptyView.setVisibility(GONE);
        emptyWrapper.addView(emptyView);
    }

    /**
     * Picks the displayed child from model state. Null tracks with an error shows the error child.
     * Null tracks without an error shows progress and starts the first page load. Otherwise it
     * shows the list, stops the refresh spinner and redraws every header from the model before
     * replacing the list contents.
     */
    private void updateContent() {
        List<MusicTrack> tracks = model.getTracks();
        if (tracks == null) {
            if (model.getError() != null) {
                setDisplayedChild(indexOfChild(errorHolder.getView()));
                return;
            }
            setDisplayedChild(indexOfChild(progressView));
            model.loadFirstPage();
            return;
        }
        setDisplayedChild(indexOfChild(refreshLayout));
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        // isEmpty is called directly, so getPlaylists must not return null once tracks exist.
        List<Playlist> playlists = this.model.getPlaylists();
        boolean hasPlaylists = !playlists.isEmpty();
        updateEmptyPlaceholder();
        PlaylistsBlockAdapter playlistsBlockAdapter = this.playlistsHeaderAdapter;
        // Any non-null item makes the playlists block visible
        Object header = null;
        if (hasPlaylists) {
            header = new Object();
        }
        playlistsBlockAdapter.setState(header);
        updateAddPlaylistVisibility();
        updateShuffleVisibility();
        // The footer stays visible while the model still has more pages to load.
        this.loadingFooter.setVisible(this.model.hasNextPage());
        // The notification row appears only on the current user's own page and only when the model
        // has at least one notification.
        setNotificationVisible(this.model.getNotifications() != null &&
                !this.model.getNotifications().isEmpty() && this.model.isCurrentUser());
        this.playlistsAdapter.replaceAll(playlists);
        this.tracksAdapter.replaceAll(tracks);
    }

    private void updateShuffleVisibility() {
        shuffleHeader.setVisible(!CollectionUtils.isEmpty(model.getTracks()));
    }

    /**
     * Shows the add-playlist row only when the user has no playlists, the page is the current
     * user's and there are tracks. For example, the current user with 0 playlists and 5 tracks
     * sees it; adding 1 playlist hides it.
     */
    private void updateAddPlaylistVisibility() {
        boolean visible = true;
        List playlists = model.getPlaylists();
        List tracks = model.getTracks();

        if (!(playlists.isEmpty() && model.isCurrentUser() && !CollectionUtils.isEmpty(tracks))) {
            visible = false;
        }

        addPlaylistHeader.setVisible(visible);
    }

    /**
     * Acts only when an empty view was supplied and tracks have loaded; the view is shown when
     * both the playlists and the tracks are empty.
     */
    private void updateEmptyPlaceholder() {
        if (emptyView != null) {
            List<MusicTrack> tracks = model.getTracks();
            if (tracks != null) {
                boolean emptyVisible = model.getPlaylists().isEmpty() && tracks.isEmpty();
                emptyView.setVisibility(emptyVisible ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Uses the adapter's count rather than the model's list, because onPlaylistUpdated and
     * onPlaylistRemoved change the adapter directly.
     */
    private void updatePlaylistHeader() {
        Object header = null;

        if (playlistsAdapter.getItemCount() > 0) {
            header = new Object();
        }
        playlistsHeaderAdapter.setState(header);
        updateAddPlaylistVisibility();
    }

    private final class PageListener implements SwipeRefreshLayout.OnRefreshListener, OnClickListener,
            ActionsBottomSheet.ActionListener<MusicTrack>, EndlessScrollListener.LoadMoreListener {
        @Override
        public final void onLoadMore() {
            // Guards against load-more events that arrive after the last page.
            if (model.hasNextPage()) {
                model.loadNextPage();
            }
        }

        @Override
        public final void onClick(View v) {
            // Dispatches on the clicked view's id, so each header and button reaches the right
            // action only through its layout id; unknown ids are ignored.
            switch (v.getId()) {
                case R.id.error_retry:
                    retryLoad();
                    return;
                case R.id.music_add_playlist_btn:
                    new AddPlaylistFragmentBuilder().show(activity);
                    return;
                case R.id.music_shuffle_btn:
                    model.playShuffled(v.getContext());
                    return;
                case R.id.music_show_all_btn:
                    new PlaylistsFragmentBuilder()
                            .withOwnerId(model.getOwnerId())
                            .withRefer(model.getPlayerRefer().getSource())
                            .show(activity);
                    return;
                default:
                    return;
            }
        }

        @Override
        public final boolean onActionClick(@NonNull Context context, @NonNull MusicTrack track, int resultCode) {
            Activity activity = ContextUtils.getActivity(context);
            if (activity == null) {
                return false;
            }
            switch (resultCode) {
                case R.id.music_action_add_to_playlist:
                    // onPlaylistChosen later adds the player's current track, so playing this
                    // track first makes it the one the chosen playlist receives.
                    model.getPlayer().playTrack(track);
                    if (addToPlaylistAction != null) {
                        addToPlaylistAction.show(activity);
                    }
                    return true;
                case R.id.music_action_go_to_artists:
                    ArtistChooserBottomSheet.showTrack(activity, track, model.getPlayerRefer());
                    return true;
                case R.id.music_action_play_similar:
                    model.getQueue().playSimilar(getContext(), track, model.getPlayerRefer());
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public final void onRefresh() {
            model.refresh();
        }
    }

    /**
     * Starts the first page again and shows the progress child until the model reports back.
     */
    final void retryLoad() {
        this.model.loadFirstPage();
        setDisplayedChild(this.indexOfChild(this.progressView));
    }

    /**
     * Stops the refresh spinner and reports the error without switching the displayed child.
     */
    public final void onLoadError(@NonNull VKApiExecutionException error) {
        if (this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(false);
        }
        ApiErrors.showError(this.getContext(), error);
    }

    public final void onPlaylistLoaded(@NonNull Playlist playlist) {
        this.playlistsHeaderAdapter.notifyPlaylistChanged(playlist);
    }

    @Override
    public final void onModelUpdated(@NonNull MusicDataSource model) {
        this.updateContent();
    }

    @Override
    public final void onModelError(@NonNull MusicDataSource model, @NonNull VKApiExecutionException error) {
        if (this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(false);
        }
        if (model.getTracks() == null) {
            this.setDisplayedChild(this.indexOfChild(this.errorHolder.getView()));
            this.errorHolder.showError(error);
        }
    }

    @Override
    public final void onTracksLoaded(@NonNull MusicDataSource model, @NonNull List<MusicTrack> tracks) {
        if (this.refreshLayout.isRefreshing()) {
            this.refreshLayout.setRefreshing(false);
        }
        this.tracksAdapter.addAll(tracks);
        this.loadingFooter.setVisible(model.hasNextPage());
    }

    @Override
    public final void onPlaylistChanged(@NonNull MusicPlayerModel model, @NonNull Playlist playlist) {
        ToastUtils.showToast(this.getResources().getString(R.string
                .music_toast_audio_addition_to_playlist_done, playlist.title));
    }

    @Override
    public final void onPlaylistTrackChanged(@NonNull MusicPlayerModel model, @NonNull Playlist playlist, @NonNull MusicTrack track) {
    }

    @Override
    public final void onTrackChanged(@NonNull MusicPlayerModel model, @NonNull MusicTrack track) {
        ToastUtils.showToast(R.string.music_toast_audio_addition_done);
        if (this.model.isCurrentUser()) {
            tracksAdapter.insert(0, track);
        }
    }

    @Override
    public final void onPlaying(@NonNull PlayerModel model) {
        refreshTrackHolders();
    }

    /**
     * Puts the new playlist first, scrolls the block back to its start so it is visible, and then
     * re-evaluates the block and the add-playlist row.
     */
    public final void onPlaylistUpdated(@NonNull Playlist playlist) {
        playlistsAdapter.insert(0, playlist);
        playlistsHeaderAdapter.scrollToStart();
        updatePlaylistHeader();
    }

    @Override
    public final void onPaused(@NonNull PlayerModel model) {
        refreshTrackHolders();
    }

    public final void onPlaylistRemoved(@NonNull Playlist playlist) {
        playlistsAdapter.removeItem(playlist);
        updatePlaylistHeader();
        updateEmptyPlaceholder();
        updateAddPlaylistVisibility();
    }

    @Override
    public final void onPlayerError(@NonNull MusicPlayerModel model, @NonNull VKApiExecutionException error) {
        ApiErrors.showError(getContext(), error);
    }

    @Override
    public final void onTrackRemoved(@NonNull MusicPlayerModel model, @NonNull MusicTrack track) {
        // Track rows are removed only on the current user's page; the shuffle, add-playlist and
        // empty states are then recomputed from the model.
        if (this.model.isCurrentUser()) {
            tracksAdapter.removeItem(track);
            updateAddPlaylistVisibility();
            updateShuffleVisibility();
            updateEmptyPlaceholder();
        }
    }

    @Override
    public final void onTrackRemoveError(@NonNull MusicPlayerModel model, @NonNull VKApiExecutionException error) {
        ApiErrors.showError(getContext(), error);
    }

    @Override
    public final void onTrackSaved(@NonNull MusicPlayerModel model, @NonNull MusicTrack track) {
        ToastUtils.showToast(R.string.podcast_toast_fave_done);
    }

    @Override
    public final void onTrackSaveError(@NonNull MusicPlayerModel model, @NonNull VKApiExecutionException error) {
        ApiErrors.showError(getContext(), error);
    }

    @Override
    public final void onTrackLoaded(@NonNull MusicPlayerModel model, @NonNull MusicTrack track) {
        ToastUtils.showToast(R.string.podcast_toast_unfave_done);
    }

    @Override
    public final void onTrackLoadError(@NonNull MusicPlayerModel model, @NonNull VKApiExecutionException error) {
        ApiErrors.showError(getContext(), error);
    }

    @Override
    public final void onQueueError(@NonNull MusicPlayerModel model, @NonNull VKApiExecutionException error) {
        ApiErrors.showError(getContext(), error);
    }

    @Override
    public final void onPauseError(@NonNull MusicPlayerModel model, @NonNull VKApiExecutionException error) {
        ApiErrors.showError(getContext(), error);
    }

    @Override
    public final void onStopped(@NonNull PlayerModel model) {
        refreshTrackHolders();
    }

    /**
     * Walks only the rows currently attached to the RecyclerView and asks each holder that
     * implements PlayingIndicatorHolder to redraw its playing indicator.
     */
    private void refreshTrackHolders() {
        for (int i = 0, count = recyclerView.getChildCount(); i < count; ++i) {
            View view = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(view);
            if (holder != null && holder instanceof PlayingIndicatorHolder) {
                ((PlayingIndicatorHolder) holder).updateIndicator();
            }
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        model.attachView(this);
        model.getPlayer().addListener(this);
        model.getQueue().addListener(this);
        TrackMenuDialog.showFrom(activity, pageListener);
        updateContent();
    }

    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pagingHelper != null) {
            pagingHelper.reset();
        }
        listInsets.updateInsets();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        model.detachView(this);
        model.getPlayer().removeListener(this);
        model.getQueue().removeListener(this);
        TrackMenuDialog.showFrom(activity, null);
    }

    public final void setAddToPlaylistAction(@Nullable AddToPlaylistAction addToPlaylistAction) {
        this.addToPlaylistAction = addToPlaylistAction;
    }

    @Override
    public final void onPlaylistChosen(Playlist playlist) {
        if (playlist != null) {
            MusicTrack currentTrack = this.model.getPlayer().getCurrentTrack();
            if (currentTrack != null) {
                model.getPlayer().addTrack(currentTrack, playlist, this.model.getPlayerRefer());
            }
        }
    }
}
