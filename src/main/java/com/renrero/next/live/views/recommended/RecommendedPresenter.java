/*
 * Drives the recommended owners list. It builds the adapter, gives it to the view, and, unless
 * static mode is set, loads owners through the shared comment API. The first result fills the
 * adapter directly; later results are merged with DiffUtil so only the changed rows update. Two
 * bus subscriptions react to events: hide events hide the view, and owner update events select the
 * matching row. Pause and resume remove and restore those subscriptions, and release also disposes
 * the load. Owner clicks post throttled events of the same type the presenter listens for.
 */
package com.renrero.next.live.views.recommended;

import android.support.v7.util.DiffUtil;

import com.vk.core.util.Throttler;
import com.vk.dto.common.VideoFile;
import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.live.api.models.HideRecommendedEvent;
import com.renrero.next.live.api.models.OwnerUpdateEvent;
import com.renrero.next.live.base.LiveStatNew;
import com.renrero.next.live.events.EventBus;
import com.renrero.next.live.events.LiveCommentApi;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;

import java.util.Iterator;
import java.util.List;

public final class RecommendedPresenter implements RecommendedContract.Presenter {
    final RecommendedAdapter adapter;
    final RecommendedContract.View2 view;
    /**
     * Stays true until the first load emission, which decides between a plain insert and a diffed
     * update.
     */
    boolean firstLoad = true;
    boolean autoScroll;
    private final LiveCommentApi statTracker;
    private DisposableObserver loadSubscription;
    private boolean staticMode;
    /**
     * onOwnerClicked checks this throttle, built with 1000L, and posts no event while it is
     * pending.
     */
    private final Throttler throttle;
    /**
     * Set only by onDataLoaded and read by isDataLoaded; the load started in start never sets it.
     */
    private boolean loaded;
    private Disposable hideSubscription;
    private final VideoFile video;
    private LiveStatNew liveStat;
    private final EventBus feedManager;
    /**
     * Id of the owner of the video this list was opened for; scrollToNext searches the rows for
     * it.
     */
    private String currentOwnerId;
    private Disposable selectSubscription;

    public RecommendedPresenter(VideoFile video, boolean autoScroll, boolean staticMode, RecommendedContract.View2 view) {
        super();
        this.statTracker = LiveCommentApi.getInstance();
        this.feedManager = EventBus.getInstance();
        this.throttle = new Throttler(1000L);
        this.view = view;
        this.video = video;
        this.currentOwnerId = VideoOwner.idOf(video);
        this.autoScroll = autoScroll;
        this.staticMode = staticMode;
        this.adapter = new RecommendedAdapter(this);
        this.view.setAdapter(this.adapter);
        // Subscribing in the constructor means events are handled even before start is called.
        this.subscribeEvents();
    }

    private void subscribeEvents() {
        // Disposing any old subscriptions first keeps a repeated resume from leaving duplicate
        // listeners on the bus.
        this.unsubscribeEvents();
        this.hideSubscription = this.feedManager.subscribe(HideRecommendedEvent.class, new Consumer() {
            @Override
            public final void accept(Object event) throws Exception {
                RecommendedPresenter.this.view.setHidden(true);
            }
        });
        this.selectSubscription = this.feedManager.subscribe(OwnerUpdateEvent.class, new Consumer() {
            @Override
            public final void accept(Object event) throws Exception {
                // Scans the rows in order for the one whose id equals the event id and acts only
                // on selected events; the first match wins. For example, a match at index 3
                // selects position 3, and an event with no match changes nothing.
                int index = 0;
                Iterator iterator = RecommendedPresenter.this.adapter.getItems().iterator();

                while (iterator.hasNext()) {
                    VideoOwner item = (VideoOwner) iterator.next();
                    if (item.id.equals(((OwnerUpdateEvent) event).getId()) && ((OwnerUpdateEvent) event).isSelected()) {
                        RecommendedPresenter.this.view.setSelectedPosition(index);
                        break;
                    }

                    ++index;
                }

            }
        });
    }

    private void unsubscribeEvents() {
        if (this.hideSubscription != null) {
            this.hideSubscription.dispose();
            this.hideSubscription = null;
        }

        if (this.selectSubscription != null) {
            this.selectSubscription.dispose();
            this.selectSubscription = null;
        }

    }

    // Scrolls to the owner following the current one, or to the first if there is none.
    final void scrollToNext() {
        int offset = 0;

        VideoOwner item;
        // After the loop, offset is the index of the current owner, or the list size if that owner
        // is absent.
        for (Iterator iterator = this.adapter.getItems().iterator(); iterator.hasNext(); ++offset) {
            item = (VideoOwner) iterator.next();
            if (item.id.equals(this.currentOwnerId)) {
                break;
            }
        }

        int position;
        // With 5 items, a current owner at index 2 gives position 3, while index 4 (the last)
        // gives 0. An absent owner gives offset 5, which also gives 0. An empty list leaves offset
        // at 0, which is not below -1, so position 0 is requested.
        if (offset < this.adapter.getItems().size() - 1) {
            position = offset + 1;
        } else {
            position = 0;
        }

        this.view.scrollToPosition(position);
    }

    @Override
    public final void start() {
        // Static mode only shows progress and starts no load; onDataLoaded is what clears both
        // indicators.
        if (this.staticMode) {
            this.view.setProgressVisibility(true);
            this.view.setErrorVisibility(false);
        } else {
            this.view.setProgressVisibility(true);
            this.view.setErrorVisibility(false);
            // Only the video's owner id is passed; the other three arguments are null.
            this.loadSubscription = this.statTracker.getRecommended(VideoOwner.idOf(this.video), null, null, null).subscribeWith(new DisposableObserver() {
                @Override
                public final void onNext(Object response) {
                    List list = (List) response;
                    if (RecommendedPresenter.this.firstLoad) {
                        RecommendedPresenter.this.firstLoad = false;
                        // The first emission is appended to the still-empty list, and the whole
                        // list is redrawn.
                        RecommendedPresenter.this.adapter.getItems().addAll(list);
                        RecommendedPresenter.this.adapter.notifyDataSetChanged();
                        if (RecommendedPresenter.this.autoScroll) {
                            // Auto-scroll is tied to the first emission only, not to later
                            // updates.
                            RecommendedPresenter.this.scrollToNext();
                        }
                    } else {
                        // The diff must run before the list is cleared, because the callback holds
                        // the adapter's live list as its old list. If the list were cleared first,
                        // the old and new lists would be compared after the swap.
                        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new OwnerDiffCallback(list, RecommendedPresenter.this.adapter.getItems()));
                        RecommendedPresenter.this.adapter.getItems().clear();
                        RecommendedPresenter.this.adapter.getItems().addAll(list);
                        // Dispatching after the swap lets the adapter already hold the new items
                        // when the move and change notifications arrive.
                        result.dispatchUpdatesTo(RecommendedPresenter.this.adapter);
                    }

                    RecommendedPresenter.this.view.setProgressVisibility(false);
                    RecommendedPresenter.this.view.setErrorVisibility(false);
                }

                @Override
                public final void onError(Throwable e) {
                    RecommendedPresenter.this.view.setProgressVisibility(false);
                    RecommendedPresenter.this.view.setErrorVisibility(true);
                }

                @Override
                public final void onComplete() {
                    RecommendedPresenter.this.view.setProgressVisibility(false);
                    RecommendedPresenter.this.view.setErrorVisibility(false);
                }
            });
        }
    }

    @Override
    public final void onOwnerClicked(VideoOwner owner, boolean isVoted) {
        if (!this.throttle.isPending()) {
            this.throttle.schedule();
            // The event id is the key built from the owner and video ids, and the owner update
            // handler compares it with each row's id.
            this.feedManager.post(OwnerUpdateEvent.builder().setId(VideoOwner.getKey(owner.ownerId, owner.videoId)).setSelected(true).setOwnerId(owner.ownerId).setVideoId(owner.videoId));
        }

        // Stats count the click only when isVoted is true and a LiveStatNew has been set; the post
        // above does not depend on this.
        if (isVoted && this.liveStat != null) {
            this.liveStat.onRecommendedClick();
        }

    }

    @Override
    public final void setLiveStat(LiveStatNew stat) {
        this.liveStat = stat;
    }

    @Override
    public final void onDataLoaded(boolean firstLoad) {
        // Scrolls only on the first call, and only when autoScroll is on; later calls just clear
        // the indicators.
        if (!this.loaded && this.autoScroll) {
            this.scrollToNext();
        }

        this.loaded = true;
        if (this.view != null) {
            this.view.setErrorVisibility(false);
            this.view.setProgressVisibility(false);
        }

    }

    @Override
    public final void release() {
        // Unlike pause, release also disposes the load, so no further results reach the view.
        if (this.loadSubscription != null) {
            this.loadSubscription.dispose();
            this.loadSubscription = null;
        }

        if (this.hideSubscription != null) {
            this.hideSubscription.dispose();
            this.hideSubscription = null;
        }

        if (this.selectSubscription != null) {
            this.selectSubscription.dispose();
            this.selectSubscription = null;
        }

    }

    @Override
    public final void pause() {
        this.unsubscribeEvents();
    }

    @Override
    public final void resume() {
        this.subscribeEvents();
    }

    @Override
    public final void markLastUpdate() {
        // The time is stored through a static setter on LiveCommentApi, not in this presenter.
        LiveCommentApi.setLastUpdate(System.currentTimeMillis());
    }

    @Override
    public final void stopUpdates() {
        this.statTracker.stop();
    }

    @Override
    public final RecommendedAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public final boolean isDataLoaded() {
        return this.loaded;
    }

    /**
     * Compares a new emission with the adapter's current list so that only the differing rows are
     * notified.
     */
    public final class OwnerDiffCallback extends DiffUtil.Callback {
        List<VideoOwner> newItems;
        List<VideoOwner> oldItems;

        /**
         * The new list comes first and the old one second, which is the order start passes them.
         */
        public OwnerDiffCallback(List<VideoOwner> newList, List<VideoOwner> oldItems) {
            super();
            this.oldItems = oldItems;
            this.newItems = newList;
        }

        @Override
        public final int getNewListSize() {
            return this.newItems.size();
        }

        @Override
        public final int getOldListSize() {
            return this.oldItems.size();
        }

        @Override
        public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // Contents are judged by id alone, the same test as identity, so an owner whose other
            // fields change keeps the same id and produces no change event.
            return this.oldItems.get(oldItemPosition).id.equals(this.newItems.get(newItemPosition).id);
        }

        @Override
        public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return this.oldItems.get(oldItemPosition).id.equals(this.newItems.get(newItemPosition).id);
        }
    }
}
