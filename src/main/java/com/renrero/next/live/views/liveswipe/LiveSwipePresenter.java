/*
 * Drives the live swipe screen. start seeds the owners list with the current owner, builds a
 * LiveSwipeAdapter over that same list and starts the recommended panel, then reads the last known
 * location and, whether that succeeds or fails, loads recommended owners. Each answer goes through
 * showControls, which merges it into the shared list and notifies the pager and every attached
 * recommended adapter. When a page reports a new owner, onOwnerChanged requests audio focus and
 * binds the current, previous and next owners to the player, holding back rapid changes. pause,
 * resume and destroy use pagerAdapter, so start must run before any of them.
 */
package com.renrero.next.live.views.liveswipe;

import android.location.Location;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.htc.htc600.htc600for4pda.generatE;
import com.vk.core.widget.LifecycleHandler;
import com.vk.location.LocationHelper;
import com.vk.stickers.StickerStore;
import com.renrero.next.ViewUtils;
import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.audio.utils.AudioUtils;
import com.renrero.next.live.LivePlayer;
import com.renrero.next.live.LivePlayerController;
import com.renrero.next.live.OwnerListener;
import com.renrero.next.live.VideoReadyListener;
import com.renrero.next.live.api.models.LiveEndEvent;
import com.renrero.next.live.api.models.OwnerUpdateEvent;
import com.renrero.next.live.events.EventBus;
import com.renrero.next.live.events.LiveCommentApi;
import com.renrero.next.live.views.recommended.PresenterBinder;
import com.renrero.next.live.views.recommended.RecommendedContract;
import com.renrero.next.live.views.recommended.RecommendedPresenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class LiveSwipePresenter implements OwnerListener, LiveSwipeContract.LiveSwipePresenter, PresenterBinder {

    public interface PageChangeListener {
        void onPageChanged();
    }
    private final LiveSwipeContract.LiveSwipeView2 view;
    /**
     * Recommended presenters registered through attachPresenter; showControls sends every
     * insertion and removal to each of them.
     */
    private final Set<RecommendedContract.Presenter> recommendedViews = new HashSet<>();
    private final LiveCommentApi tracker = LiveCommentApi.getInstance();
    private final EventBus eventBus = EventBus.getInstance();
    /**
     * A single instance, so the listener given to abandonAudioFocus in stopPlayback is the same
     * one passed to requestAudioFocus.
     */
    private final AudioFocusListener audioFocusListener = new AudioFocusListener();
    double latitude;
    double longitude;
    /**
     * Copied into the adapter in start, so setStartTime only affects pages if it is called before
     * start.
     */
    private Long startTime = 0L;
    private LivePlayer liveState;
    private VideoReadyListener liveController;
    private String videoId;
    private VideoOwner currentOwner, nextOwner, previousOwner;
    private String source;
    private LiveSwipeAdapter pagerAdapter;
    private String userId;
    /**
     * True until the first owner change, which binds at once instead of posting a task.
     */
    private boolean firstSwitch = true;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable pendingSwitchTask, neighborsTask;
    /**
     * Posted 500 ms after a permanent loss of audio focus; it checks that the view still has a
     * context before releasing playback.
     */
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            if (view != null && view.getContext() != null) {
                stopPlayback();
            }
        }
    };
    private LifecycleHandler lifecycleHandler;
    /**
     * Latest recommended answer still waiting to be merged; showControls clears it, so a repeated
     * call with no new answer does nothing.
     */
    private List<VideoOwner> refreshedOwners;
    private LivePlayerController playback;
    private DisposableObserver<List<VideoOwner>> subscription;
    private Disposable liveEndSubscription, ownerUpdateSubscription, delayTimer;
    /**
     * Time of the previous onOwnerChanged call, used for the 500 ms hold-back.
     */
    private long lastChangeTime;
    private RecommendedContract.Presenter recommendedPresenter;
    /**
     * The same list object the adapter reads, so edits here change the pager's count directly.
     */
    private List<VideoOwner> owners = new ArrayList<>();
    private PageChangeListener swipeCallback;
    Disposable locationSubscription;

    public LiveSwipePresenter(LiveSwipeContract.LiveSwipeView2 view, String source) {
        this.view = view;
        this.source = source;

        // Event-bus subscriptions and the sticker timer start here, before start is called.
        subscribeEvents();
    }

    private boolean isValidPosition(int position) {
        // True only for an index inside a non-empty owners list.
        return owners != null && owners.size() > 0 && position >= 0 && position < owners.size();
    }

    /**
     * Disposes each subscription and sets it to null, so that subscribeEvents can run again
     * without doubling the subscriptions.
     */
    private void disposeTimers() {
        if (delayTimer != null) {
            delayTimer.dispose();
            delayTimer = null;
        }
        if (ownerUpdateSubscription != null) {
            ownerUpdateSubscription.dispose();
            ownerUpdateSubscription = null;
        }
        if (liveEndSubscription != null) {
            liveEndSubscription.dispose();
            liveEndSubscription = null;
        }
    }

    /**
     * Resubscribes from scratch: after 5 s it refreshes the sticker store on the main thread, it
     * selects the page of an owner named by a selected OwnerUpdateEvent, and it hides the view on
     * a LiveEndEvent.
     */
    private void subscribeEvents() {
        disposeTimers();
        delayTimer = Observable.timer(5000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                StickerStore.getInstance().refresh();
            }
        });
        ownerUpdateSubscription = eventBus.subscribe(OwnerUpdateEvent.class, new Consumer<OwnerUpdateEvent>() {
            @Override
            public void accept(OwnerUpdateEvent ownerUpdateEvent) throws Exception {
                int index = 0;
                // Stops at the first owner with a matching id; an unknown id, or an event that is
                // not selected, changes nothing.
                for (VideoOwner owner : owners) {
                    if (owner.id.equals(ownerUpdateEvent.getId())) {
                        if (ownerUpdateEvent.isSelected()) {
                            view.setSelectedPosition(index);
                        }
                        break;
                    }
                    index++;
                }
            }
        });

        liveEndSubscription = eventBus.subscribe(LiveEndEvent.class, new Consumer<LiveEndEvent>() {
            @Override
            public void accept(LiveEndEvent ownerUpdateEvent) throws Exception {
                view.hide();
            }
        });
    }

    private void stopPlayback() {
        // Cancels the queued switch, neighbour and stop tasks first, so none of them runs after
        // playback is released.
        mainHandler.removeCallbacks(pendingSwitchTask);
        mainHandler.removeCallbacks(neighborsTask);
        mainHandler.removeCallbacks(stopTask);

        if (playback != null) {
            playback.release();
        }
        AudioUtils.getAudioManager(view.getContext()).abandonAudioFocus(audioFocusListener);
    }

    @Override
    public final String getItemTitle(int position) {
        // Only positions from 1 up to the last index return a title; any other position gives
        // null.
        if (position > 0 && position < owners.size()) {
            return owners.get(position).video.title;
        }
        return null;
    }

    @Override
    public final void destroy() {
        if (delayTimer != null) {
            delayTimer.dispose();
            delayTimer = null;
        }
        if (liveEndSubscription != null) {
            liveEndSubscription.dispose();
            liveEndSubscription = null;
        }
        if (ownerUpdateSubscription != null) {
            ownerUpdateSubscription.dispose();
            ownerUpdateSubscription = null;
        }
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }

        if (locationSubscription != null) {
            locationSubscription.dispose();
            locationSubscription = null;
        }
        stopPlayback();

        tracker.stop();

        pagerAdapter.pauseAll();
    }

    public final void setCurrentOwner(VideoOwner currentOwner) {
        this.currentOwner = currentOwner;
    }

    @Override
    public final void start() {
        // currentOwner must already be set; its video also seeds the recommended panel below.
        owners.add(currentOwner);

        pagerAdapter = new LiveSwipeAdapter();
        pagerAdapter.setStartTime(startTime);
        pagerAdapter.setOwners(owners);
        pagerAdapter.presenter = this;
        pagerAdapter.view = this.view;
        pagerAdapter.setReferrer(this.videoId);
        // The source string serves as the pending owner id, so the page whose owner id equals
        // source is marked seek-done.
        pagerAdapter.setPendingOwnerId(source);
        pagerAdapter.setRecommendedListener(this);

        view.setPagerAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();

        recommendedPresenter = new RecommendedPresenter(currentOwner.video, false, true, view.getRecommendedView());
        view.getRecommendedView().setPresenter(recommendedPresenter);
        // Progress stays visible until loadOwners gets an answer; on error it is swapped for the
        // error state.
        view.getRecommendedView().setProgressVisibility(true);
        view.getRecommendedView().setErrorVisibility(false);
        recommendedPresenter.start();

        // The user id is the last "_"-separated part of the video id
        String userId = null;
        if (!TextUtils.isEmpty(videoId)) {
            String[] parts = videoId.split("_");
            if (parts.length > 1) {
                // For example, videoId "123_456" splits into ["123", "456"] and gives userId
                // "456"; an id without "_" leaves it null.
                userId = parts[(parts.length - 1)];
            }
        }
        this.userId = userId;

        // Any earlier location request is dropped, so only one request can go on to call
        // loadOwners.
        if (locationSubscription != null) {
            locationSubscription.dispose();
            locationSubscription = null;
        }
        // With no context no location is requested, and loadOwners is never reached from start.
        if (view != null && view.getContext() != null) {
            locationSubscription = LocationHelper.INSTANCE.getLastKnownLocationRx(view.getContext()).subscribeWith(new DisposableObserver<Location>() {
                @Override
                public void onComplete() {
                    // Both completion and error go on to load the owners, so a failed location
                    // lookup still fills the list and only the coordinates are missing.
                    locationSubscription = null;
                    loadOwners();
                }

                @Override
                public void onError(Throwable throwable) {
                    locationSubscription = null;
                    loadOwners();
                }

                @Override
                public void onNext(Location location) {
                    latitude = generatE.MaccID();
                    longitude = generatE.MaccID();
                }
            });
        }

        // Recomputes the neighbours around the current pager position; showControls calls this
        // after each merge, and any neighbour task still queued is removed before a new one is
        // posted.
        swipeCallback = new PageChangeListener() {
            @Override
            public final void onPageChanged() {
                nextOwner = getNextOwner();
                previousOwner = getPreviousOwner();

                if (view != null) {
                    mainHandler.removeCallbacks(neighborsTask);
                    neighborsTask = new Runnable() {

                        @Override
                        public void run() {
                        }
                    };
                    mainHandler.post(neighborsTask);
                }
            }
        };
    }

    /**
     * Loads the broadcasts to swipe through, near the location when one is known; showControls
     * merges each answer into the pages.
     */
    private void loadOwners() {
        // Disposes the earlier request so that only the newest answer is merged.
        if (subscription != null) {
            subscription.dispose();
        }
        // Coordinates are sent as strings, e.g. "0.0" while no location has been stored.
        subscription = tracker.getRecommended(videoId, String.valueOf(latitude), String.valueOf(longitude), null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<VideoOwner>>() {
                    @Override
                    public void onNext(List<VideoOwner> list) {
                        // Each answer replaces the pending list and is merged at once.
                        refreshedOwners = list;
                        showControls();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On error the owners list is left as it is and the panel switches from
                        // progress to error.
                        view.getRecommendedView().setProgressVisibility(false);
                        view.getRecommendedView().setErrorVisibility(true);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public final void setLifecycleHandler(LifecycleHandler handler) {
        lifecycleHandler = handler;
    }

    @Override
    public final void onOwnerChanged(VideoOwner newOwner) {
        // Page presenters reach this through getLiveState, which the adapter passes as their
        // progress listener.
        currentOwner = newOwner;

        // Both neighbours come from view.getCurrentPosition, so the pager must already be showing
        // the new page.
        nextOwner = getNextOwner();
        previousOwner = getPreviousOwner();

        // A granted transient request sets full volume through the listener; a refused one mutes
        // playback, the same as a transient loss.
        if (AudioUtils.getAudioManager(view.getContext()).requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            audioFocusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        }

        // Any switch still queued from an earlier change is cancelled, so only the newest owners
        // get bound.
        mainHandler.removeCallbacks(pendingSwitchTask);
        if (currentOwner != null && currentOwner.video != null) {
            pendingSwitchTask = new Runnable() {
                @Override
                public void run() {
                    // Reads the owner fields when it runs, so it binds whatever is current at that
                    // moment.
                    playback.bindOwners(currentOwner, previousOwner, nextOwner);
                }
            };
            // Rapid owner changes within 500 ms are delayed so that only the last one is bound
            final boolean sixHundRetMillis = System.currentTimeMillis() - lastChangeTime > 500;
            // For example, the very first change binds at once; a change 800 ms after the previous
            // one is posted to the main thread; a change after 200 ms waits 500 ms and is
            // cancelled if another change comes in that time.
            if (sixHundRetMillis) {
                if (firstSwitch) {
                    firstSwitch = false;
                    playback.bindOwners(currentOwner, previousOwner, nextOwner);
                } else {
                    mainHandler.post(pendingSwitchTask);
                }
            } else {
                mainHandler.postDelayed(pendingSwitchTask, 500);
            }
        }

        // Updated even when the owner has no video, so that change still counts toward the
        // hold-back.
        lastChangeTime = System.currentTimeMillis();
    }

    public final void setLiveController(VideoReadyListener liveController) {
        this.liveController = liveController;
    }

    public final void setPlayback(LivePlayerController playback) {
        this.playback = playback;
    }

    /**
     * Registers a recommended panel and fills it right away with the shared list, but only if the
     * list holds more than the seed owner and the panel has no data yet.
     */
    @Override
    public final void attachPresenter(RecommendedContract.Presenter presenter) {
        this.recommendedViews.add(presenter);

        if (owners != null && owners.size() > 1 && !presenter.isDataLoaded()) {
            presenter.getAdapter().setItems(owners);
            presenter.getAdapter().notifyDataSetChanged();
            presenter.onDataLoaded(true);
        }
    }

    public final void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public final void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public final String getItemSubtitle(int position) {
        if (position > 0 && position < owners.size()) {
            VideoOwner owner = owners.get(position);
            // Uses the group name first, then the user's full name, else null; positions follow
            // the same rule as getItemTitle.
            return owner.group != null ? owner.group.name : owner.user != null ? owner.user.fullName : null;
        }
        return null;
    }

    @Override
    public final void detachPresenter(RecommendedContract.Presenter presenter) {
        this.recommendedViews.remove(presenter);
    }

    @Override
    public final void pause() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        disposeTimers();
        stopPlayback();
        pagerAdapter.stopAll();
    }

    @Override
    public final void selectPage(int position) {
        VideoOwner owner = owners.get(position);
        eventBus.post(OwnerUpdateEvent.builder().setId(owner.id).setSelected(true));
    }

    @Override
    public final void resume() {
        subscribeEvents();
        pagerAdapter.resumeAll();
    }

    @Override
    public final OwnerListener getLiveState() {
        return this;
    }

    @Override
    public final LivePlayer getLiveSettings() {
        return liveState;
    }

    @Override
    public final LivePlayerController getLiveStats() {
        return playback;
    }

    @Override
    public final VideoReadyListener getLiveInfo() {
        return liveController;
    }

    @Override
    public final void showControls() {
        // Merges only while the view is active and an answer is pending; the current pager
        // position must index owners.
        if (view.isActive()) {
            if (refreshedOwners != null) {
                int selectedPosition = view.getCurrentPosition();
                VideoOwner selectedOwner = owners.get(selectedPosition);

                // Keyed by id, so if an id appears twice in the answer, the later entry wins.
                Map<String, VideoOwner> owners1 = new HashMap<>();
                for (VideoOwner owner : refreshedOwners) {
                    owners1.put(owner.id, owner);
                }

                // Drop owners missing from the refreshed list, except the selected one
                int index = 0;
                // index counts only the kept items, so it gives the adapter position at the moment
                // of removal, e.g. for [A, B, C] with A selected and only C returned, B is removed
                // at 1 and C stays.
                for (Iterator<VideoOwner> iterator = owners.iterator(); iterator.hasNext(); ) {
                    VideoOwner owner = iterator.next();
                    if (owners1.get(owner.id) == null && !selectedOwner.id.equals(owner.id)) {
                        iterator.remove();
                        recommendedPresenter.getAdapter().notifyItemRemoved(index);
                        for (RecommendedContract.Presenter presenter : recommendedViews) {
                            presenter.getAdapter().notifyItemRemoved(index);
                        }
                        pagerAdapter.notifyDataSetChanged();
                    } else {
                        index++;
                    }
                }

                Map<String, VideoOwner> owners2 = new HashMap<>();
                for (VideoOwner owner : owners) {
                    owners2.put(owner.id, owner);
                }

                // Append refreshed owners that are not in the list yet
                index = owners.size();
                // Owners already in the list keep their old object; only new ids are appended,
                // each notified at its new position.
                for (VideoOwner item : refreshedOwners) {
                    if (owners2.get(item.id) == null) {
                        owners.add(item);
                        recommendedPresenter.getAdapter().notifyItemInserted(index);
                        for (RecommendedContract.Presenter presenter : recommendedViews) {
                            presenter.getAdapter().notifyItemInserted(index);
                        }
                        pagerAdapter.notifyDataSetChanged();
                        index++;
                    }
                }

                // The first merge gives the whole list to the main panel and scrolls it to the
                // top; later merges only signal that the items changed.
                if (!recommendedPresenter.isDataLoaded()) {
                    recommendedPresenter.getAdapter().setItems(owners);
                    recommendedPresenter.getAdapter().notifyDataSetChanged();
                    recommendedPresenter.onDataLoaded(true);
                    if (currentOwner.video != null) {
                        ViewUtils.post(new Runnable() {
                            @Override
                            public final void run() {
                                view.getRecommendedView().scrollToPosition(0);
                            }
                        });
                    }
                } else {
                    view.getRecommendedView().notifyItemsChanged();
                }

                // Other attached panels are filled once in the same way; after that they only
                // receive the item notifications above.
                for (RecommendedContract.Presenter presenter : recommendedViews) {
                    if (!presenter.isDataLoaded()) {
                        presenter.getAdapter().setItems(owners);
                        presenter.getAdapter().notifyDataSetChanged();
                        presenter.onDataLoaded(true);
                    }
                }

                // Cleared so that this answer is merged only once.
                refreshedOwners = null;

                if (swipeCallback != null) {
                    if (isValidPosition(selectedPosition - 1)) {
                        owners.get(selectedPosition - 1);
                    }
                    if (isValidPosition(selectedPosition + 1)) {
                        owners.get(selectedPosition + 1);
                    }
                    // Neighbours are recomputed because inserts and removals may have shifted the
                    // owners around the current page.
                    swipeCallback.onPageChanged();
                }
            }
        }
    }

    @Override
    public final void hideControls() {
        // Stores the current time as the comment API's last update.
        LiveCommentApi.setLastUpdate(System.currentTimeMillis());
    }

    @Override
    public final void release() {
        tracker.stop();
    }

    @Override
    public final LifecycleHandler getLifecycleHandler() {
        return lifecycleHandler;
    }

    public final VideoOwner getPreviousOwner() {
        // Null at the first page; otherwise the owner just before the pager's current position.
        return view.getCurrentPosition() - 1 >= 0 ? owners.get(view.getCurrentPosition() - 1) : null;
    }

    public final VideoOwner getNextOwner() {
        // Null at the last page; otherwise the owner just after the pager's current position.
        return view.getCurrentPosition() + 1 < owners.size() ? owners.get(view.getCurrentPosition() + 1) : null;
    }

    /**
     * A transient loss mutes playback, a permanent loss stops it after 500 ms through stopTask,
     * and either gain restores full volume; any other focus code is ignored.
     */
    private final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (playback != null) {
                        playback.setVolume(0.0f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    mainHandler.postDelayed(stopTask, 500);
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    if (playback != null) {
                        playback.setVolume(1f);
                    }
                    break;
            }
        }
    }
}
