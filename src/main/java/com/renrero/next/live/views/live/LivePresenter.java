/*
 * Drives a live-video page by loading the video owner record, deriving a stream state of live,
 * upcoming or finished from it, and building child presenters and views for that state. onStop
 * starts the owner request, and its completion runs syncStreamState, then syncViews, then, if
 * start already ran, presentLiveState, scheduleRefresh and startStreamTracking. Three State fields
 * track progress separately: the data-derived state, the state whose views were built, and the
 * state whose presenters were started, so each step runs once per change. reset returns all three
 * to NOT_INITED so the next pass rebuilds everything. RxJava and event-bus subscriptions are
 * dropped by pause, release, reset and cancelLoading and restored by start and resume.
 */
package com.renrero.next.live.views.live;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.vk.core.util.AppContextHolder;
import com.vk.core.widget.LifecycleHandler;
import com.vk.im.api.exceptions.VKApiExecutionException;
import com.renrero.next.R;
import com.renrero.next.UserProfile;
import com.renrero.next.api.models.LiveSpectators;
import com.renrero.next.api.models.VideoOwner;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.live.LivePlayer;
import com.renrero.next.live.LivePlayerController;
import com.renrero.next.live.OwnerListener;
import com.renrero.next.live.VideoReadyListener;
import com.renrero.next.live.api.models.DaStartEvent;
import com.renrero.next.live.api.models.LiveCloseEvent;
import com.renrero.next.live.api.models.LiveEventModel;
import com.renrero.next.live.api.models.LiveEndEvent;
import com.renrero.next.live.base.LiveStatNew;
import com.renrero.next.live.events.EventBus;
import com.renrero.next.live.events.GroupsHelper;
import com.renrero.next.live.events.LiveCommentApi;
import com.renrero.next.live.events.LiveEventDispatcher;
import com.renrero.next.live.events.LiveEventsRepository;
import com.renrero.next.live.views.addbutton.AddButtonContract;
import com.renrero.next.live.views.addbutton.AddButtonPresenter;
import com.renrero.next.live.views.g.BottomContract;
import com.renrero.next.live.views.g.LiveVideoActionsPresenter;
import com.renrero.next.live.views.chat.LiveChatContract;
import com.renrero.next.live.views.chat.LiveChatPresenter;
import com.renrero.next.live.views.da.DaContract;
import com.renrero.next.live.views.da.DaPresenter;
import com.renrero.next.live.views.donation.DonationContract;
import com.renrero.next.live.views.donation.DonationPresenterImpl;
import com.renrero.next.live.views.error.ErrorContract;
import com.renrero.next.live.views.extras.ExtraActionsContract;
import com.renrero.next.live.views.extras.ExtraActionsPresenterImpl;
import com.renrero.next.live.views.gifts.GiftSheetContract;
import com.renrero.next.live.views.gifts.GiftSheetPresenterImpl;
import com.renrero.next.live.views.f.LikeContract;
import com.renrero.next.live.views.f.LikePresenterImpl;
import com.renrero.next.live.views.recommended.PresenterBinder;
import com.renrero.next.live.views.spectators.DefaultSpectatorsPresenter;
import com.renrero.next.live.views.spectators.SpectatorsContract;
import com.renrero.next.live.views.upcoming.UpcomingContract;
import com.renrero.next.live.views.upcoming.UpcomingPresenterImpl;
import com.renrero.next.live.views.write.WriteContract;
import com.renrero.next.live.views.write.WritePresenterImpl;
import com.renrero.next.media.VideoTracker;
import com.renrero.next.utils.L;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * Implements the page contract; every callback and subscription observer here touches fields
 * directly, so they are all expected on the main thread, where the owner request is observed.
 */
public final class LivePresenter implements LiveContract.LivePresenter2 {

    final EventBus eventBus;
    private final LiveCommentApi liveSpectatorsApi;
    private final LiveEventsRepository liveEventApi;
    private final GroupsHelper liveStatsApi;
    final LiveContract.LiveView view;
    final ProgressErrorStateMashine progressErrorMachine;
    /**
     * Set by syncStreamState from the loaded video; NOT_INITED until the first load completes and
     * again after reset.
     */
    State streamState;
    /**
     * The state whose views syncViews last built, so views are created once per state change
     * rather than on every load.
     */
    State presentedState;
    /**
     * The state presentLiveState last handled; kept apart from presentedState because both steps
     * are guarded separately.
     */
    private State uiState;
    PresenterBinder recommendedPresenter;
    /**
     * Set by start when the owner data has not arrived yet, so the load callbacks in onStop finish
     * the start sequence.
     */
    boolean startPending;
    private LivePlayerController statsTracker;
    /**
     * True only after the owner request completes; cleared by reset, onStop and the refresh timer
     * before reloading.
     */
    boolean loaded;
    boolean hasLoadError;
    /**
     * Set by setChatEnabled, passed to the create*View calls in syncViews to pick view variants,
     * and returned by isLive.
     */
    boolean isLandscape;
    private VideoTracker videoTracker;
    private VideoReadyListener closeListener;
    private OwnerListener progressListener;
    private LivePlayer eventListener;
    private LifecycleHandler lifecycleHandler;
    private LiveChatContract.LiveChatPresenter chatPresenter;
    private LikeContract.LikePresenter statsPresenter;
    private DonationContract.DonationPresenter overlayPresenter;
    WriteContract.WritePresenter writePresenter;
    GiftSheetContract.GiftSheetPresenter giftsPresenter;
    /**
     * The owner request started in onStop; disposed before each new request so only one is in
     * flight.
     */
    private DisposableObserver loadSubscription;
    /**
     * Non-null while a spectators request is active; cancelLoading uses it to decide whether to
     * send the leave request.
     */
    private DisposableObserver spectatorsSubscription;
    private DisposableObserver eventSubscription;
    private Disposable pendingSubscription;
    private Disposable refreshTimerSubscription;
    private Disposable daEventSubscription;
    private Disposable streamEventSubscription;
    /**
     * Set by pause and cleared by resume and start; while set, scheduleRefresh starts no timer.
     */
    private boolean isStopped;
    /**
     * Set from setAutoPlay and by onBroadcastEnd; while set, startStreamTracking takes its stop
     * branch and no refresh is scheduled.
     */
    private boolean isPaused;
    /**
     * Set when an error message is shown; keeps startStreamTracking from tracking until reset
     * clears it.
     */
    boolean hasError;
    boolean isTracking;
    /**
     * Last spectators result, replayed into the spectators presenter when presentLiveState starts
     * it after the data arrived.
     */
    private LiveSpectators spectators;
    SpectatorsContract.SpectatorsPresenterContract spectatorsPresenter;
    BottomContract.LiveMenuPresenter headerPresenter;
    ExtraActionsContract.ExtraActionsPresenter finishedPresenter;
    AddButtonContract.ButtonPresenter addButtonPresenter;
    UpcomingContract.UpcomingPresenter upcomingPresenter;
    UserProfile currentUser;
    VideoOwner owner;
    private LiveEventDispatcher eventManager;
    /**
     * Once true, flushStats commits the stat object; set by the first presentLiveState pass with a
     * video, or by a load error.
     */
    boolean isStatStarted;
    /**
     * Taken from showTitle and handed to each new VideoTracker.
     */
    private String trackingSource;
    LiveStatNew stat;
    /**
     * Applied in onStop as a delay in milliseconds before the owner response is delivered.
     */
    private long startPosition;
    private boolean initialSeekDone;

    /**
     * Subscribes to the event bus right away, so Da start and close events are handled even before
     * start is called.
     */
    public LivePresenter(LiveContract.LiveView view) {
        trackingSource = "";
        startPosition = 0L;
        eventBus = EventBus.getInstance();
        liveSpectatorsApi = LiveCommentApi.getInstance();
        liveEventApi = LiveEventsRepository.getInstance();
        liveStatsApi = GroupsHelper.getInstance();
        streamState = State.NOT_INITED;
        presentedState = State.NOT_INITED;
        uiState = State.NOT_INITED;
        stat = new LiveStatNew();
        this.view = view;
        progressErrorMachine = new ProgressErrorStateMashine();
        // The state machine keeps the view so every later applyToView call can push progress and
        // error visibility to it.
        progressErrorMachine.attachView(this.view);
        eventManager = LiveEventDispatcher.create();
        subscribeBus();
    }

    /**
     * The null check keeps a single events request in flight; both terminal callbacks clear the
     * field so a later call can reload. Requires owner to be set.
     */
    private void loadLiveEvent() {
        if (eventSubscription == null) {
            eventSubscription = liveEventApi.loadEvents(owner.ownerId, owner.videoId).subscribeWith(
                    new DisposableObserver() {
                        @Override
                        public final void onComplete() {
                            eventSubscription = null;
                        }

                        @Override
                        public final void onError(Throwable th) {
                            L.d(th);
                            eventSubscription = null;
                        }

                        @Override
                        public final void onNext(Object liveEventModel) {
                            // Each event goes to the dispatcher, which forwards it to the gift,
                            // feed and chat listeners registered in presentLiveState.
                            if (view != null && liveEventModel != null && eventManager != null) {
                                eventManager.dispatch((LiveEventModel) liveEventModel);
                            }
                        }
                    });
        }
    }

    /**
     * Static helper that takes the presenter explicitly and maps the failure to a message, an
     * optional button and a retry action. For an API exception with code -2 it shows the
     * unavailable text with no button and no retry; codes -1 and 6 show the network text with
     * Retry; other API codes embed the exception text. Anything else leaves handled at 0 and falls
     * through to the general message with the exception text. Each retry action runs
     * onBroadcastBegin, which resets, reloads and starts again.
     */
    private static void showLoadError(LivePresenter presenter, Throwable th) {
        ErrorContract.RetryListener retryListener = null;
        boolean isApiError = th instanceof VKApiExecutionException;
        int handled = 0;
        String message;
        String buttonText;
        if (isApiError) {
            VKApiExecutionException api = (VKApiExecutionException) th;
            if (api.getCode() == -2) {
                message = presenter.view.getContext().getString(R.string.live_stream_unavailable);
                buttonText = null;
                handled = 1;
            } else if (api.getCode() == -1) {
                message = presenter.view.getContext()
                        .getString(R.string.network_error_description);
                buttonText = presenter.view.getContext().getString(R.string.retry);
                retryListener = new ErrorContract.RetryListener() {
                    @Override
                    public final void onRetry() {
                        presenter.onBroadcastBegin();
                    }
                };
                handled = 1;
            } else if (api.getCode() == 6) {
                message = presenter.view.getContext()
                        .getString(R.string.network_error_description);
                buttonText = presenter.view.getContext().getString(R.string.retry);
                retryListener = new ErrorContract.RetryListener() {
                    @Override
                    public final void onRetry() {
                        presenter.onBroadcastBegin();
                    }
                };
                handled = 1;
            } else {
                message = presenter.view.getContext()
                        .getString(R.string.live_stream_error, api.toString());
                buttonText = presenter.view.getContext().getString(R.string.retry);
                retryListener = new ErrorContract.RetryListener() {
                    @Override
                    public final void onRetry() {
                        presenter.onBroadcastBegin();
                    }
                };
                handled = 1;
            }
        } else {
            message = null;
            buttonText = null;
        }
        // Non-API failures reach here with null text, so this fills in the general message and
        // retry action.
        if (handled == 0) {
            message = presenter.view.getContext()
                    .getString(R.string.general_error_description, th.toString());
            buttonText = presenter.view.getContext().getString(R.string.retry);
            retryListener = new ErrorContract.RetryListener() {
                @Override
                public final void onRetry() {
                    presenter.onBroadcastBegin();
                }
            };
        }
        // Content is hidden and error info set before the error is shown; updateVisibility and
        // applyToView then push the combined state to the view in one step.
        presenter.progressErrorMachine.setContentState(ProgressErrorStateMashine.State.HIDE);
        presenter.progressErrorMachine.setErrorInfo(message, buttonText, retryListener);
        presenter.progressErrorMachine.setErrorState(ProgressErrorStateMashine.State.SHOW);
        presenter.progressErrorMachine.updateVisibility();
        presenter.progressErrorMachine.applyToView();
        // Marks the page errored so startStreamTracking does not resume tracking, then commits
        // stats only if they were started.
        presenter.hasError = true;
        presenter.flushStats();
    }

    /**
     * Derives streamState from the loaded video, checked in the order live, upcoming, otherwise
     * finished; owner.video must be non-null. Moving from any initialized state to a different one
     * calls reset first, which removes child views and puts presentedState and uiState back to
     * NOT_INITED so syncViews and presentLiveState rebuild. For example UPCOMING becoming live
     * triggers reset, then streamState becomes LIVE and the next syncViews builds the live views.
     */
    private static void syncStreamState(LivePresenter presenter) {

        if (presenter.owner.video.isLive()) {
            if (!(presenter.streamState == State.LIVE
                    || presenter.streamState == State.NOT_INITED)) {
                presenter.reset();
            }
            presenter.streamState = State.LIVE;
        } else if (presenter.owner.video.isUpcoming()) {
            if (!(presenter.streamState == State.UPCOMING
                    || presenter.streamState == State.NOT_INITED)) {
                presenter.reset();
            }
            presenter.streamState = State.UPCOMING;
        } else {
            // Entering FINISHED from LIVE or UPCOMING also stops writing, cancels gift sending,
            // posts a close event and sends a local broadcast before resetting.
            if (!(presenter.streamState == State.FINISHED
                    || presenter.streamState == State.NOT_INITED)) {
                if (presenter.writePresenter != null) {
                    presenter.writePresenter.stop();
                }
                if (presenter.giftsPresenter != null) {
                    presenter.giftsPresenter.cancelSending();
                }
                // This presenter's own close subscription receives this event and calls
                // view.onViewReset when the video matches.
                presenter.eventBus.post(LiveCloseEvent.create().setVideo(presenter.owner != null ? presenter.owner.video : null));
                LocalBroadcastManager.getInstance(AppContextHolder.context)
                        .sendBroadcast(new Intent("CLOSE_VALIDATION_ACTION"));

                presenter.reset();
            }
            presenter.streamState = State.FINISHED;
        }
    }

    /**
     * Builds the views for streamState once per change, guarded by presentedState; any create*View
     * call may return null, in which case that presenter is skipped. The live branch creates the
     * bottom actions, add button, spectators and write presenters, and only the add button and
     * write presenters are started here. The bottom actions and spectators presenters are started
     * later by presentLiveState, so that method has to run after this one.
     */
    private static void syncViews(LivePresenter presenter) {
        if (presenter.owner.video != null) {
            if (presenter.streamState == State.LIVE && presenter.presentedState != State.LIVE) {
                presenter.presentedState = State.LIVE;
                BottomContract.BottomView bottomView = presenter.view.createBottomView(presenter.isLandscape);
                if (bottomView != null) {
                    presenter.headerPresenter = new LiveVideoActionsPresenter(presenter.owner.video, presenter.owner.user, presenter.owner.group, presenter.currentUser, bottomView);
                    presenter.headerPresenter.setStat(presenter.stat);
                    bottomView.setPresenter(presenter.headerPresenter);
                }
                AddButtonContract.ButtonView addButtonView = presenter.view.createAddButtonView(presenter.isLandscape);
                if (addButtonView != null) {
                    presenter.addButtonPresenter = new AddButtonPresenter(presenter.owner.video, presenter.owner.user, presenter.owner.group);
                    presenter.addButtonPresenter.setStats(presenter.stat);
                    presenter.addButtonPresenter.attachView(addButtonView);
                    addButtonView.setPresenter(presenter.addButtonPresenter);
                    // The button is made visible and started first, then its visibility is
                    // recomputed: it stays visible for a user available for live or an active
                    // group, otherwise it is hidden.
                    addButtonView.setVisible(true);
                    presenter.addButtonPresenter.start();
                    if (presenter.owner.user != null && GroupsHelper.isAvailableForLive(presenter.owner.user)
                            || presenter.owner.group != null && GroupsHelper.isGroupActive(presenter.owner.group)) {
                        addButtonView.setVisible(true);
                    } else {
                        addButtonView.setVisible(false);
                    }
                }
                SpectatorsContract.SpectatorsView spectatorsView = presenter.view.createSpectatorsView(presenter.isLandscape);
                if (spectatorsView != null) {
                    presenter.spectatorsPresenter = new DefaultSpectatorsPresenter(presenter.owner.video, presenter.owner.user, presenter.owner.group, false, spectatorsView);
                    presenter.spectatorsPresenter.setStat(presenter.stat);
                    spectatorsView.setPresenter(presenter.spectatorsPresenter);
                }
                WriteContract.WriteScreen writeView = presenter.view.createWriteView(presenter.isLandscape);
                if (writeView != null) {
                    // The write view is cleared before a new presenter is attached so text from an
                    // earlier stream does not carry over.
                    writeView.clear();
                    presenter.writePresenter = new WritePresenterImpl(presenter.owner.video, presenter.currentUser, null, false, writeView);
                    presenter.writePresenter.setStat(presenter.stat);
                    writeView.setPresenter(presenter.writePresenter);
                    presenter.writePresenter.start();
                    return;
                }
                return;
            } else if (presenter.streamState == State.FINISHED && presenter.presentedState != State.FINISHED) {
                presenter.presentedState = State.FINISHED;
                ExtraActionsContract.ExtraActionsView extraActionsView = presenter.view.createDonationView(false);
                if (extraActionsView != null) {
                    presenter.finishedPresenter = new ExtraActionsPresenterImpl(presenter.owner.video, presenter.owner.user, presenter.owner.group, extraActionsView);
                    // The finished view is created through createDonationView and forwards
                    // recommendation callbacks to the binder set by setRecommendedPresenter.
                    presenter.finishedPresenter.setRecommendedListener(presenter.recommendedPresenter);
                    presenter.finishedPresenter.setStat(presenter.stat);
                    extraActionsView.setPresenter(presenter.finishedPresenter);
                    presenter.finishedPresenter.start();
                    return;
                }
                return;
            } else if (presenter.streamState == State.UPCOMING && presenter.presentedState != State.UPCOMING) {
                presenter.presentedState = State.UPCOMING;
                UpcomingContract.UpcomingView upcomingView = presenter.view.createUpcomingView(false);
                if (upcomingView != null) {
                    presenter.upcomingPresenter = new UpcomingPresenterImpl(presenter.owner.video, presenter.owner.user, presenter.owner.group, upcomingView);
                    upcomingView.setPresenter(presenter.upcomingPresenter);
                    presenter.upcomingPresenter.start();
                    return;
                }
                return;
            }
            return;
        }
        return;
    }

    /**
     * Disposes both bus subscriptions and nulls them so subscribeBus and release can run any
     * number of times.
     */
    private void disposeEventSubscriptions() {
        if (daEventSubscription != null) {
            daEventSubscription.dispose();
            daEventSubscription = null;
        }

        if (streamEventSubscription != null) {
            streamEventSubscription.dispose();
            streamEventSubscription = null;
        }
    }

    /**
     * Disposing first keeps exactly one subscription of each kind however many times the
     * constructor, start and resume call this.
     */
    private void subscribeBus() {
        disposeEventSubscriptions();
        daEventSubscription = EventBus.getInstance().subscribe(DaStartEvent.class, new Consumer() {
            @Override
            public final void accept(Object o) throws Exception {
                DaStartEvent event = (DaStartEvent) o;
                // Ignores Da start events for other videos; a matching event gets a fresh header
                // view and presenter tied to the stored lifecycle handler.
                if (view == null || event.getVideo() == null || owner == null || owner.video == null || !event.getVideo().equals(owner.video))
                    return;

                DaContract.DaViewContract createHeaderView = view.createHeaderView();
                DaPresenter daPresenter = new DaPresenter(event.getVideo(), event.getUser(), createHeaderView);
                daPresenter.setLifecycleHandler(lifecycleHandler);
                createHeaderView.setPresenter(daPresenter);
                daPresenter.start();
            }
        });

        streamEventSubscription = EventBus.getInstance().subscribe(LiveCloseEvent.class, new Consumer() {
            @Override
            public final void accept(Object o) throws Exception {
                LiveCloseEvent event = (LiveCloseEvent) o;
                // Close events reset the view only when they name the video this page shows.
                if (view == null || event.getVideo() == null || owner == null)
                    return;
                if (owner.video == null || !event.getVideo().equals(owner.video)) return;

                view.onViewReset();
            }
        });
    }

    /**
     * Stops tracking when paused, errored, failed to load, without a video, finished, or when the
     * video has a nonzero spectator count but is not live. A video that is not live with
     * spectatorsCount 0 and not finished therefore still tracks. The stop branch cancels loads and
     * releases the player for this owner; otherwise events and spectators load, the owner is
     * handed to the progress listener and a new VideoTracker is created.
     */
    final void startStreamTracking() {
        if (isPaused || hasError || hasLoadError || owner.video == null || (owner.video.spectatorsCount != 0 && !owner.video.isLive()) || streamState == State.FINISHED) {
            cancelLoading();
            isTracking = false;
            if (statsTracker != null) {
                statsTracker.pause();
                statsTracker.releaseForOwner(owner.id);
                return;
            }
            return;
        }
        isTracking = true;
        loadLiveEvent();
        loadSpectators();
        // When statsTracker is set, progressListener is called without a null check, so both must
        // be supplied together.
        if (statsTracker != null) {
            statsTracker.pause();
            progressListener.onOwnerChanged(owner);
        }
        videoTracker = new VideoTracker(owner.video, null, trackingSource, false, null);
        // The opening track call is skipped once markSeekDone has run.
        if (!initialSeekDone) {
            videoTracker.track(0, -2);
            initialSeekDone = false;
        }
    }

    /**
     * Removes child views, drops every child presenter, returns all three state fields to
     * NOT_INITED and cancels loads so the next sync rebuilds from scratch. It does not touch the
     * refresh timer, the bus subscriptions, isStatStarted or startPending. It also clears
     * isLandscape and isPaused, so callers that need those set them after reset, as onBroadcastEnd
     * does.
     */
    final void reset() {
        view.removeChildViews();
        chatPresenter = null;
        statsPresenter = null;
        writePresenter = null;
        giftsPresenter = null;
        overlayPresenter = null;
        spectatorsPresenter = null;
        headerPresenter = null;
        finishedPresenter = null;
        addButtonPresenter = null;
        upcomingPresenter = null;
        streamState = State.NOT_INITED;
        presentedState = State.NOT_INITED;
        uiState = State.NOT_INITED;
        cancelLoading();
        loaded = false;
        hasLoadError = false;
        isTracking = false;
        isLandscape = false;
        isPaused = false;
        hasError = false;
        spectators = null;
        progressErrorMachine.resetStates();
        if (loadSubscription != null) {
            loadSubscription.dispose();
            loadSubscription = null;
        }

        if (pendingSubscription != null) {
            pendingSubscription.dispose();
            pendingSubscription = null;
        }
    }

    /**
     * The dispatcher is disposed but kept, so later loads reuse it.
     */
    private void cancelLoading() {
        if (eventManager != null) {
            eventManager.dispose();
        }

        if (eventSubscription != null) {
            eventSubscription.dispose();
            eventSubscription = null;
        }

        if (spectatorsSubscription != null) {
            spectatorsSubscription.dispose();
            spectatorsSubscription = null;
            // A leave request goes out only when a spectators subscription existed; its result is
            // ignored and errors are just logged.
            if (owner.video != null) {
                LiveCommentApi.leaveSpectators(owner.ownerId, owner.videoId).subscribeWith(
                        new DisposableObserver() {
                            @Override
                            public final void onComplete() {
                            }

                            @Override
                            public final void onError(Throwable th) {
                                L.d(th);
                            }

                            @Override
                            public final void onNext(Object obj) {
                            }
                        });
            }
        }
    }

    /**
     * Starts the presenters for streamState once per change, guarded by uiState, and commits stats
     * before each switch. The live branch creates the counter, gift sheet, like and chat
     * presenters and registers them with the dispatcher so events from loadLiveEvent reach them.
     * It then links the write presenter to them and starts the header and spectators presenters
     * built in syncViews.
     */
    final void presentLiveState() {
        if (owner.video != null) {
            if (streamState == State.LIVE && uiState != State.LIVE) {
                uiState = State.LIVE;
                flushStats();
                DonationContract.DonationView donationView = view.createCounterView(false);
                if (donationView != null) {
                    overlayPresenter = new DonationPresenterImpl(owner.video, donationView);
                    donationView.setPresenter(overlayPresenter);
                    overlayPresenter.start();
                    eventManager.setGiftListener(overlayPresenter);
                }
                GiftSheetContract.GiftSheetView sheetView = view.createGiftsView(false);
                if (sheetView != null) {
                    giftsPresenter = new GiftSheetPresenterImpl(owner.video, currentUser, sheetView);
                    giftsPresenter.setStat(stat);
                    sheetView.setPresenter(giftsPresenter);
                    giftsPresenter.start();
                }
                LikeContract.LikeView likeView = view.createInfoView(false);
                if (likeView != null) {
                    statsPresenter = new LikePresenterImpl(currentUser, likeView);
                    likeView.setPresenter(statsPresenter);
                    statsPresenter.start();
                    eventManager.setFeedListener(statsPresenter);
                }
                LiveChatContract.LiveChatView chatView = view.createChatView(false);
                if (chatView != null) {
                    chatPresenter = new LiveChatPresenter(owner, currentUser, null, false, chatView);
                    chatPresenter.sendStat(stat);
                    chatView.setPresenter(chatPresenter);
                    chatPresenter.start();
                    eventManager.setChatListener(chatPresenter);
                }
                if (writePresenter != null) {
                    if (statsPresenter != null) {
                        writePresenter.setLikePresenter(statsPresenter);
                    }

                    if (chatPresenter != null) {
                        writePresenter.setChatPresenter(chatPresenter);
                    }

                    if (sheetView != null) {
                        writePresenter.setGiftSheetView(sheetView);
                    }

                }
                if (headerPresenter != null) {
                    headerPresenter.start();
                }
                if (spectatorsPresenter != null) {
                    spectatorsPresenter.start();
                    // Spectators that arrived before this presenter existed are replayed so the
                    // count shows at once.
                    if (spectators != null) {
                        spectatorsPresenter.onViewersChanged(spectators);
                    }
                }
            } else if (streamState == State.FINISHED && uiState != State.FINISHED) {
                uiState = State.FINISHED;
                flushStats();
                // On finish the player is released for this owner and a LiveEndEvent is posted for
                // other listeners.
                if (statsTracker != null) {
                    statsTracker.releaseForOwner(owner.id);
                }
                eventBus.post(LiveEndEvent.create());
            } else if (streamState == State.UPCOMING && uiState != State.UPCOMING) {
                uiState = State.UPCOMING;
                flushStats();
            }
        }
        // The first pass with a video marks stats as started and commits once; later commits go
        // through flushStats.
        if (!(owner == null || owner.video == null || isStatStarted)) {
            isStatStarted = true;
            if (stat != null) {
                stat.commit();
            }
        }
    }

    /**
     * Commits only after stats were started, so errors before the first presentation send nothing.
     */
    final void flushStats() {

        if (isStatStarted) {
            stat.commit();
        }
    }

    /**
     * Arms a one-shot timer only for an upcoming video that is loaded, not stopped, not paused and
     * without a load error. The callback clears loaded, runs onStop to reload and start, which
     * sets startPending because loaded is false. The load's completion then calls scheduleRefresh
     * again, so the cycle repeats until the video is no longer upcoming or the page is paused.
     */
    final void scheduleRefresh() {
        if (!isStopped && !isPaused && !hasLoadError && loaded && owner != null && owner.video != null && owner.video.isUpcoming()) {
            // An earlier pending timer is disposed so at most one refresh is waiting.
            if (refreshTimerSubscription != null) {
                refreshTimerSubscription.dispose();
                refreshTimerSubscription = null;
            }
            // reloads the video every 5 seconds while the stream is upcoming
            refreshTimerSubscription = Observable.timer(5000L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
                @Override
                public final void accept(Object obj) throws Exception {
                    loaded = false;
                    LivePresenter.this.onStop();

                    LivePresenter.this.start();

                }
            });
        }
    }

    /**
     * One request per subscription, since the field is not cleared on completion or error; only
     * cancelLoading clears it and allows another load.
     */
    private void loadSpectators() {
        if (spectatorsSubscription == null) {
            spectatorsSubscription = liveSpectatorsApi.getSpectators(owner.videoId, owner.ownerId, 10, true).subscribeWith(new DisposableObserver() {
                @Override
                public final void onComplete() {
                }

                @Override
                public final void onError(Throwable th) {
                    L.d(th);
                }

                @Override
                public final void onNext(Object liveSpectators) {
                    spectators = (LiveSpectators) liveSpectators;
                    if (spectatorsPresenter != null) {
                        spectatorsPresenter.onViewersChanged((LiveSpectators) liveSpectators);
                    }
                    if (owner.video != null) {
                        // The count is written back into the video because startStreamTracking
                        // reads spectatorsCount to decide whether to keep tracking.
                        owner.video.spectatorsCount = ((LiveSpectators) liveSpectators).count;
                    }
                    // Once the state is initialized, new spectator data re-runs the state, view
                    // and presenter sync, which picks up a change in the video's live flag.
                    if (streamState != State.NOT_INITED) {
                        LivePresenter.syncStreamState(LivePresenter.this);
                        LivePresenter.syncViews(LivePresenter.this);
                        presentLiveState();
                    }
                }
            });
        }
    }

    @Override
    public final void start() {
        // Before the owner data arrives only startPending is set; the load completion then
        // presents, schedules and tracks.
        if (loaded) {
            presentLiveState();
            scheduleRefresh();
        } else {
            startPending = true;
        }
        if (owner.video != null) {
            String title = owner.video.title;
            int views = owner.video.views;
            int likes = owner.video.likes;
        }

        // Clearing isStopped lets scheduleRefresh arm the timer again after a pause.
        isStopped = false;
        startStreamTracking();
        subscribeBus();
    }

    /**
     * A page that does not play by itself stays paused: it neither tracks the broadcast nor takes
     * the player.
     */
    @Override
    public final void setAutoPlay(boolean autoPlay) {
        isPaused = !autoPlay;
    }

    @Override
    public final void onPlay() {
        startStreamTracking();
    }

    @Override
    public final void onResume() {
        resume();
    }

    @Override
    public final void onPause() {
        pause();
    }

    /**
     * Read by the next onStop call as the delay before the owner response is delivered.
     */
    public final void setStartPosition(long position) {
        startPosition = position;
    }

    public final void setLifecycleHandler(LifecycleHandler lifecycleHandler) {
        this.lifecycleHandler = lifecycleHandler;
    }

    /**
     * Must be called before start, onStop or tracking, since they dereference owner.
     */
    @Override
    public final void showOwner(VideoOwner videoOwner) {
        owner = videoOwner;
    }

    public final void setCloseListener(VideoReadyListener closeListener) {
        this.closeListener = closeListener;
    }

    public final void setProgressListener(OwnerListener ownerListener) {
        progressListener = ownerListener;
    }

    public final void setEventListener(LivePlayer livePlayer) {
        eventListener = livePlayer;
    }

    public final void setStatsTracker(LivePlayerController livePlayerController) {
        statsTracker = livePlayerController;
    }

    public final void setRecommendedPresenter(PresenterBinder presenterBinder) {
        recommendedPresenter = presenterBinder;
    }

    /**
     * The title becomes the tracking source for the next VideoTracker.
     */
    @Override
    public final void showTitle(String title) {
        trackingSource = title;
    }

    @Override
    public final void setChatEnabled(boolean enabled) {
        isLandscape = enabled;
    }

    /**
     * Resets, releases the player for this owner and shows the message with a Retry button that
     * restarts through onBroadcastBegin; statsTracker must be set. hasError then keeps tracking
     * off until the next reset.
     */
    @Override
    public final void showDescription(String message) {
        reset();
        statsTracker.releaseForOwner(owner.id);
        progressErrorMachine.setProgressState(ProgressErrorStateMashine.State.HIDE);
        progressErrorMachine.setErrorInfo(message, view.getContext().getString(R.string.retry), new ErrorContract.RetryListener() {
            @Override
            public final void onRetry() {
                onBroadcastBegin();
            }
        });
        progressErrorMachine.setLoadingState(ProgressErrorStateMashine.State.SHOW);
        progressErrorMachine.updateVisibility();
        progressErrorMachine.applyToView();
        hasError = true;
        flushStats();
    }

    /**
     * Sets the flag whatever the argument, so the next startStreamTracking skips the opening track
     * call.
     */
    public final void markSeekDone(boolean seekDone) {
        initialSeekDone = true;
    }

    /**
     * Disposes the refresh timer, bus subscriptions and owner request and cancels the events and
     * spectators loads; views and state fields are left as they are.
     */
    @Override
    public final void release() {
        disposeEventSubscriptions();

        if (refreshTimerSubscription != null) {
            refreshTimerSubscription.dispose();
            refreshTimerSubscription = null;
        }

        if (streamEventSubscription != null) {
            streamEventSubscription.dispose();
            streamEventSubscription = null;
        }

        if (daEventSubscription != null) {
            daEventSubscription.dispose();
            daEventSubscription = null;
        }

        if (loadSubscription != null) {
            loadSubscription.dispose();
            loadSubscription = null;
        }

        cancelLoading();
    }

    /**
     * isStopped blocks new refresh timers; loaded and the built presenters stay, so data resumes
     * via start, onPlay or refresh, while resume only restores the bus.
     */
    @Override
    public final void pause() {
        isStopped = true;
        cancelLoading();

        disposeEventSubscriptions();

        if (refreshTimerSubscription != null) {
            refreshTimerSubscription.dispose();
            refreshTimerSubscription = null;
        }
    }

    @Override
    public final void resume() {
        isStopped = false;
        subscribeBus();
    }

    /**
     * Only a live stream reloads events and spectators, and the null-field guards make those calls
     * no-ops while a request is active.
     */
    @Override
    public final void refresh() {
        if (streamState == State.LIVE) {
            loadLiveEvent();
            loadSpectators();
        }

        scheduleRefresh();
    }

    /**
     * Stats are finished only when a close listener is set; finishStat finishes them without
     * notifying anyone.
     */
    @Override
    public final void close() {
        if (closeListener != null) {
            if (stat != null) {
                stat.finish();
            }
            closeListener.onReady();
        }

    }

    @Override
    public final void finishStat() {
        if (stat != null) {
            stat.finish();
        }
    }

    /**
     * Starts the owner load: it takes the current profile, shows the preview image, configures the
     * dispatcher, clears load flags and shows the content state. It then replaces any earlier
     * owner request. The request is delayed by startPosition milliseconds, runs on the io
     * scheduler and is observed on the main thread.
     */
    @Override
    public final void onStop() {

        currentUser = AuthManager.getCurrentAccount().getProfile();


        if (owner.video != null) {
            view.setBackImage(owner.video.getPreviewImageUrl());
        }
        // The dispatcher needs owner and profile before events are loaded.
        eventManager.setOwner(owner).setProfile(currentUser);
        long startPosition = this.startPosition;
        hasLoadError = false;
        loaded = false;
        progressErrorMachine.setContentState(ProgressErrorStateMashine.State.SHOW);
        progressErrorMachine.setErrorState(ProgressErrorStateMashine.State.HIDE);
        progressErrorMachine.updateVisibility();
        progressErrorMachine.applyToView();
        if (loadSubscription != null) {
            loadSubscription.dispose();
            loadSubscription = null;
        }
        // Assigned as the observer returned by subscribeWith, so disposing it cancels the delayed
        // and retrying chain.
        loadSubscription = (DisposableObserver) liveSpectatorsApi.getVideoOwner(owner.videoId, owner.ownerId).delay(
                        startPosition, TimeUnit.MILLISECONDS
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // on API error code 6 the request is retried after 3 seconds
                .retryWhen(new Function() {
                    // Code 6 retries have no cap: each such error maps to a 3000 ms timer whose
                    // emission resubscribes. Any other API code or exception type is passed on as
                    // an error and ends the chain.
                    @Override
                    public final Object apply(Object errors) throws Exception {
                        return ((Observable) errors).flatMap(new Function() {
                            @Override
                            public final Object apply(Object error) throws Exception {
                                Throwable th = (Throwable) error;
                                boolean shouldRetry = false;
                                if (!(th instanceof VKApiExecutionException)) {
                                    return Observable.error(th);
                                }
                                if (((VKApiExecutionException) th).getCode() == 6) {
                                    shouldRetry = true;
                                }
                                if (shouldRetry) {
                                    Observable.just(new Object());
                                    return Observable.timer(3000L, TimeUnit.MILLISECONDS);
                                }
                                return Observable.error(th);
                            }
                        });
                    }
                })
                .subscribeWith(new DisposableObserver() {
                    @Override
                    public final void onComplete() {
                        // Clearing the field first marks the request finished; the sync steps then
                        // build state, views and, if start is waiting, presenters.
                        loadSubscription = null;
                        progressErrorMachine.setContentState(ProgressErrorStateMashine.State.HIDE);
                        progressErrorMachine.setErrorState(ProgressErrorStateMashine.State.HIDE);
                        progressErrorMachine.updateVisibility();
                        progressErrorMachine.applyToView();

                        syncStreamState(LivePresenter.this);
                        syncViews(LivePresenter.this);


                        loaded = true;
                        if (startPending) {
                            presentLiveState();
                            scheduleRefresh();
                            if (!isTracking) {
                                startStreamTracking();
                            }
                        }
                    }

                    @Override
                    public final void onError(Throwable th) {
                        L.d(th);

                        // hasLoadError is set first so startStreamTracking takes its stop branch
                        // and releases the player. reset then clears it, and isStatStarted is set
                        // so the flushStats inside showLoadError commits.
                        hasLoadError = true;
                        if (startPending) {
                            startStreamTracking();
                        }
                        reset();
                        isStatStarted = true;
                        LivePresenter.showLoadError(LivePresenter.this, th);
                    }

                    @Override
                    public final void onNext(Object obj) {
                        // Fields are copied into the existing owner object so references handed
                        // out by getOwner and to other presenters see the update.
                        VideoOwner videoOwner = (VideoOwner) obj;

                        owner.video = videoOwner.video;
                        owner.user = videoOwner.user;
                        owner.group = videoOwner.group;
                        owner.id = videoOwner.id;
                        owner.videoId = videoOwner.videoId;
                        owner.ownerId = videoOwner.ownerId;
                    }
                });

        // Stat fields are set at once, using owner.id as it was before the response arrives.
        stat.setUserType(LiveStatNew.UserType.viewer);
        stat.setVideoId(owner.id);
    }

    /**
     * Full restart used by every retry action: reset clears state, onStop reloads, and start sets
     * startPending because loaded is now false.
     */
    @Override
    public final void onBroadcastBegin() {
        reset();
        onStop();
        start();
    }

    @Override
    public final void onBroadcastEnd() {
        // isPaused is set after reset, which clears it, so tracking and refresh stay off until
        // onBroadcastBegin resets again. statsTracker must be set. The resume button restarts
        // through onBroadcastBegin.
        reset();
        isPaused = true;

        statsTracker.release();
        progressErrorMachine.setProgressState(ProgressErrorStateMashine.State.HIDE);
        progressErrorMachine.setErrorInfo(view.getContext().getString(R.string.live_paused),
                view.getContext().getString(R.string.live_resumed),
                new ErrorContract.RetryListener() {
                    @Override
                    public final void onRetry() {
                        onBroadcastBegin();
                    }
                });
        progressErrorMachine.setLoadingState(ProgressErrorStateMashine.State.SHOW);
        progressErrorMachine.updateVisibility();
        progressErrorMachine.applyToView();
    }

    /**
     * Returns 0 when no video is loaded.
     */
    @Override
    public final int getViewerCount() {
        if (owner.video == null) {
            return 0;
        }
        return owner.video.views;
    }

    @Override
    public final int getLikeCount() {
        if (owner.video == null) {
            return 0;
        }
        return owner.video.likes;
    }

    /**
     * Returns the flag set by setChatEnabled.
     */
    @Override
    public final boolean isLive() {
        return isLandscape;
    }

    @Override
    public final VideoOwner getOwner() {
        return owner;
    }

    /**
     * Shows progress while a retry is underway; onErrorDismissed hides it again.
     */
    @Override
    public final void onRetry() {
        progressErrorMachine.setProgressState(ProgressErrorStateMashine.State.SHOW);
        progressErrorMachine.updateVisibility();
        progressErrorMachine.applyToView();
    }

    @Override
    public final void onErrorDismissed() {
        progressErrorMachine.setProgressState(ProgressErrorStateMashine.State.HIDE);
        progressErrorMachine.updateVisibility();
        progressErrorMachine.applyToView();
    }

    @Override
    public final LiveStatNew getLiveStat() {
        return stat;
    }

    /**
     * Shared by streamState, presentedState and uiState; NOT_INITED marks a state not yet derived
     * or cleared by reset.
     */
    enum State {
        NOT_INITED,
        LIVE,
        UPCOMING,
        FINISHED
    }
}
