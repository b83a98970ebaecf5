/*
 * Shows a video in a full-screen, swipe-to-dismiss dialog. It wires a shared playback controller,
 * its video view, a toolbar, a bottom panel, a file-actions controller and menus together. The
 * private constructor attaches the view, picks an orientation from the video's size, and registers
 * with the activity lifecycle and the orientation locker. It then plays, pauses or requests a
 * load. Toolbar, bottom panel and menu clicks all go to onActionSelected, which hands player ids
 * to handlePlayerCommand. The isActive flag, set by resume and pause, gates orientation-driven
 * dismissal, toolbar rebinding and playback; notifyHideStarted undoes the registrations and may
 * release the controller.
 */
package com.renrero.next.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.vk.core.util.ContextUtils;
import com.vk.core.widget.BaseViewHolder;
import com.vk.core.widget.LifecycleHandler;
import com.vk.dto.common.VideoFile;
import com.vk.media.player.BasePlayer;
import com.vk.media.player.PlayerHelper;
import com.vk.music.headset.HeadsetManager;
import com.vk.video.VideoActions;
import com.vk.video.VideoActionsMenu;
import com.vk.video.VideoAudioController;
import com.vk.video.VideoFileController;
import com.vk.video.dialog.InlineVideoDialog;
import com.vk.video.menu.ActionsDialogFragment;
import com.vk.video.view.VideoBottomPanelView;
import com.vk.video.view.VideoToolbarView;
import com.vk.video.view.VideoView;
import com.renrero.next.R;
import com.renrero.next.ViewUtils;
import com.renrero.next.attachments.VideoAttachment;
import com.renrero.next.media.MediaPlayback;
import com.renrero.next.media.MediaSource2;
import com.renrero.next.media.VideoPlaybackController;
import com.renrero.next.media.VideoPlayer;
import com.renrero.next.ui.layout.AbstractSwipeLayout;
import com.renrero.next.ui.widget.VideoPlayerAdsPanel;
import com.renrero.next.utils.OrientationLocker;

import java.util.List;

public final class VideoFullscreenDialog extends InlineVideoDialog implements VideoFileController.VideoListener,
        VideoAudioController.PlayerControl, ActionsDialogFragment.ActionSelectListener, VideoActions.VideoActionListener,
        VideoView.ViewCallback, MediaSource2.MediaSourceCallback{
    /**
     * Activity lifecycle callbacks, added to the activity's LifecycleHandler in the constructor
     * and removed again in notifyHideStarted. After that removal, later resume and pause events no
     * longer reach this dialog.
     */
    private final BaseViewHolder lifecycleListener = new BaseViewHolder() {
        @Override
        public final void onConfigurationChanged(@NonNull Configuration configuration) {
            // Auto-dismissal applies only while the dialog is active and embedded, landscape is
            // locked (a wide video), and no action menu is open. This keeps a menu's own rotation
            // from closing the player.
            if ((isActive && isEmbedded()) && (orientationManager.isLandscapeLocked() && !menuController.isMenuShown())) {
                // Clears any pending deferred dismiss first, so at most one is queued. A change to
                // an orientation other than 1 or 9 therefore cancels an earlier scheduled dismiss.
                ViewUtils.removeCallbacks(VideoFullscreenDialog.this.dismissTask);
                // Configuration.orientation 1 is portrait. For example, opened 300 ms ago means
                // the elapsed time is below 1000, so dismissal is posted a full 1000 ms from now
                // rather than the 700 ms remaining.
                if (configuration.orientation == 1 || configuration.orientation == 9) {
                    // Dismiss right away only once the dialog has been open for a second, otherwise defer it
                    if (SystemClock.elapsedRealtime() - openedAt >= 1000L) {
                        dismiss();
                    } else {
                        ViewUtils.postDelayed(VideoFullscreenDialog.this.dismissTask, 1000L);
                    }
                }
            }
            // Runs whether or not a dismiss was triggered. The view, the toolbar's landscape
            // binding and the base dialog all react to the new configuration, and a delayed rebind
            // follows.
            videoView.onConfigurationChanged2(configuration);
            updateLandscapeMode(configuration);
            applyConfiguration(configuration);
            refreshOrientation();
        }

        @Override
        public final void onActivityResumed(@NonNull Activity activity) {
            // The activation work is delayed by 100 ms. The other resume steps below run
            // immediately, so isActive stays false, and playback stays blocked, until this
            // runnable executes.
            ViewUtils.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    isActive = true;
                    MediaPlayback.setFullscreen(true);
                    playbackTracker.register();
                    // Restores the play state captured by saveWasPlaying, for example before
                    // sharing. The flag is then cleared so a later resume does not replay a stale
                    // value.
                    videoView.onResumeFromMenu(wasPlaying);
                    wasPlaying = false;
                    menuController.onResume((AppCompatActivity) activity);
                }
            }, 100L);
            refreshOrientation();
            HeadsetManager.lock();
            MediaPlayback.setActive(true, false);
            // Refreshes the session id from the activity's current screen hash, since the screen
            // may have changed while the activity was paused.
            videoView.setSessionId(VideoAttachment.getCurrentScreenHash(activity));
            orientationManager.enable();
        }

        @Override
        public final void onActivityPaused(@NonNull Activity activity) {
            // Clearing isActive first makes isPlaybackBlocked return true and stops orientation
            // dismissals, toolbar rebinds and onVideoChanged bindings until the next resume.
            isActive = false;
            orientationManager.disable();
            MediaPlayback.setFullscreen(false);
            videoView.resetUiState();
            playbackTracker.unregister();
            playbackTracker.abandonFocus();
            HeadsetManager.unlock();
            menuController.onPause();
        }

        @Override
        public final void onActivityDestroyed(@NonNull Activity activity) {
            // Treats activity destruction as the dialog hiding, so listeners, audio focus and the
            // playback controller are torn down even without a normal dismiss.
            notifyHideStarted();
        }
    };
    /**
     * Receives orientation updates from the OrientationLocker. It is added in the constructor and
     * removed in notifyHideStarted. Its logic mirrors onConfigurationChanged's dismissal check but
     * uses the locker's reported orientation value.
     */
    private final OrientationLocker.OrientationListener orientationListener = new OrientationLocker.OrientationListener() {
        @Override
        public final void onOrientationUpdated(int orientation) {
            if ((isActive && isEmbedded()) && (orientationManager.isLandscapeLocked() && !menuController.isMenuShown())) {
                ViewUtils.removeCallbacks(dismissTask);
                if (orientation == 1 || orientation == 9) {
                    // Dismiss right away only once the dialog has been open for a second, otherwise defer it
                    if (SystemClock.elapsedRealtime() - openedAt >= 1000L) {
                        dismiss();
                    } else {
                        ViewUtils.postDelayed(dismissTask, 1000L);
                    }
                }
            }
        }
    };
    /**
     * Shared deferred-dismiss runnable. Reusing one instance lets ViewUtils.removeCallbacks cancel
     * it from either orientation path.
     */
    private final Runnable dismissTask = new Runnable() {
        @Override
        public final void run() { dismiss(); }
    };
    private final VideoActions videoActions;
    private boolean isActive;
    /**
     * Elapsed-realtime timestamp taken at construction. It is the reference for the one-second
     * grace period before rotating out of landscape dismisses the dialog.
     */
    private final long openedAt;
    private final VideoPlaybackController mediaSource;
    private final VideoView.AdsDataProvider adsProvider;
    private final VideoAudioController playbackTracker;
    private final VideoFileController fileController;
    private final VideoActionsMenu menuController;
    private final VideoBottomPanelView bottomPanel;
    private final VideoToolbarView toolbar;
    private final VideoView videoView;
    private final OrientationLocker orientationManager;
    private final LifecycleHandler lifecycleHandler;
    /**
     * Set by saveWasPlaying and consumed and cleared on the next delayed resume.
     */
    private boolean wasPlaying;
    /**
     * Decides, together with listener ownership, whether notifyHideStarted releases the playback
     * controller. It is assigned only after the chained constructor has finished, so it reads
     * false during construction.
     */
    private boolean keepSession;

    public VideoFullscreenDialog(@NonNull Activity activity, @NonNull VideoAttachment attachment,
                                 @Nullable VideoView.AdsDataProvider adsProvider, @NonNull VideoDialogHost host, boolean keepSession) {
        // Attachment entry point: it uses the attachment's player, creates its own
        // OrientationLocker and audio controller, and runs embedded with autoplay.
        this(activity, attachment.getPlayer(), adsProvider, null, host, new OrientationLocker(activity), true, false, true);
        this.keepSession = keepSession;
    }

    public VideoFullscreenDialog(@NonNull Activity activity, @NonNull VideoPlaybackController playback, @NonNull VideoAudioController audioController,
                                 @NonNull VideoDialogHost host, @NonNull OrientationLocker orientationLocker, boolean autoPlay) {
        // Entry point for callers that supply their own audio controller and OrientationLocker. It
        // also runs embedded.
        this(activity, playback, null, audioController, host, orientationLocker, autoPlay, true, true);
    }

    private VideoFullscreenDialog(@NonNull Activity activity, final @NonNull VideoPlaybackController playback, @Nullable VideoView.AdsDataProvider adsProvider,
                                  @Nullable VideoAudioController audioController, @NonNull VideoDialogHost host, @NonNull OrientationLocker orientationLocker,
                                  final boolean autoPlay, boolean embedded, boolean keepOrientation) {
        super(activity, host, embedded, R.style.VideoFullScreenDialog);
        this.isActive = true;
        this.openedAt = SystemClock.elapsedRealtime();
        this.videoActions = new VideoActions(this);
        this.mediaSource = playback;
        this.adsProvider = adsProvider;
        // Reuses the supplied audio controller when given one. Otherwise it creates one that calls
        // back into this dialog as its PlayerControl.
        this.playbackTracker = audioController == null ? new VideoAudioController(activity, this) : audioController;
        this.playbackTracker.setTracker(playback.getVideoTracker());
        this.videoActions.setVideoTracker(playback.getVideoTracker());
        this.videoActions.setWindow(getWindow());
        final VideoFile video = playback.getVideo();
        VideoPlayerAdsPanel panel = (VideoPlayerAdsPanel) getSwipeLayout().findViewById(R.id.ads_panel);
        this.bottomPanel = (VideoBottomPanelView) getSwipeLayout().findViewById(R.id.bottom_panel);
        this.orientationManager = orientationLocker;
        this.orientationManager.enable();
        this.orientationManager.addListener(this.orientationListener);
        this.toolbar = (VideoToolbarView) getSwipeLayout().findViewById(R.id.toolbar);
        this.videoView = (VideoView) getSwipeLayout().findViewById(R.id.video_layout);
        // The view must be attached to the playback controller before it is configured.
        // notifyHideStarted detaches it again with releaseView.
        playback.attachView(this.videoView);
        this.videoView.setBottomPanel(this.bottomPanel);
        this.videoView.setToolBar(this.toolbar);
        this.videoView.setViewCallback(this);
        this.videoView.setSessionId(VideoAttachment.getCurrentScreenHash(activity));
        this.videoView.setUseVideoCover(true);
        // Embedded dialogs choose orientation from the video's size. They use the player's
        // reported size when a player exists, and otherwise the VideoFile's stored width and
        // height.
        if (embedded) {
            BasePlayer player = playback.getMediaInfo();
            if (player == null) {
                VideoFile playbackVideo = playback.getVideo();
                // For example, 1920x1080 locks landscape and makes the dialog non-closable.
                // 720x1280 is taller than wide, and 0x0 has a zero product meaning an unknown
                // size; both unlock rotation and request the locker's current orientation.
                if (playbackVideo.width * playbackVideo.height == 0 || playbackVideo.width <= playbackVideo.height) {
                    orientationLocker.unlockOrientation();
                    activity.setRequestedOrientation(orientationLocker.getCurrentOrientation());
                } else {
                    orientationLocker.lockLandscape();
                    setClosable(false);
                }
            } else {
                BasePlayer.Dimensions dimensions = player.getVideoSize();
                if (dimensions.width > dimensions.height) {
                    orientationLocker.lockLandscape();
                    setClosable(false);
                } else {
                    orientationLocker.unlockOrientation();
                    activity.setRequestedOrientation(orientationLocker.getCurrentOrientation());
                }
            }
        } else {
            MediaPlayback.setFullscreen(true);
            this.videoView.setOrientationListener(orientationLocker);
            this.videoView.setUIVisibility(false);
        }
        if (hasAds()) {
            this.videoView.setShit(adsProvider);
            this.videoView.setBottomAds(panel);
        }
        // The file controller tracks the video's state. It notifies both the view and this dialog,
        // and every action in onActionSelected works through it; fileController.release in
        // notifyHideStarted is its counterpart.
        this.fileController = new VideoFileController(playback.getVideo(), playback.getReferrer());
        this.fileController.registerReceiver2(activity);
        this.fileController.addListener(this.videoView);
        this.fileController.addListener(this);
        this.menuController = new VideoActionsMenu(this.fileController, this, this.videoView);
        this.videoView.setVideoFileController(this.fileController);
        this.lifecycleHandler = LifecycleHandler.install(activity);
        this.lifecycleHandler.addListener(this.lifecycleListener);
        // Binds the toolbar for the starting orientation before any configuration change arrives.
        updateLandscapeMode(activity.getResources().getConfiguration());
        this.toolbar.setVideoActionsCallback(this);
        // The bottom panel's like, share and add act as the same actions of the toolbar's menu.
        this.bottomPanel.setButtonsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionSelected(view.getId());
            }
        });
        // The drag area consumes every touch event by returning true. It toggles the controls only
        // on action 1, MotionEvent.ACTION_UP, so a tap toggles once rather than on each move.
        getSwipeLayout().findViewById(R.id.drag_view).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == 1) {
                    videoView.toggleUi();
                }
                return true;
            }
        });
        // MEASURED_STATE_MASK is 0xff000000, used here as opaque black behind the video.
        getSwipeLayout().setBackgroundColor(ViewCompat.MEASURED_STATE_MASK);
        // Control views get the named insets and are treated as the dialog's controls. Overlay
        // views are layered over the video, mostly with no inset.
        getSwipeLayout().addControlView(this.toolbar, AbstractSwipeLayout.Inset.SIDE);
        getSwipeLayout().addControlView(panel, AbstractSwipeLayout.Inset.BOTTOM);
        getSwipeLayout().addControlView(this.bottomPanel, AbstractSwipeLayout.Inset.BOTTOM);
        getSwipeLayout().addControlView(this.videoView.getScrimView(), AbstractSwipeLayout.Inset.NONE);
        getSwipeLayout().addOverlayView(this.videoView.getSeekView(), AbstractSwipeLayout.Inset.SIDE);
        getSwipeLayout().addOverlayView(this.videoView.getEndView(), AbstractSwipeLayout.Inset.NONE);
        getSwipeLayout().addOverlayView(this.videoView.getErrorView(), AbstractSwipeLayout.Inset.NONE);
        getSwipeLayout().addOverlayView(this.videoView.getPlayButton(), AbstractSwipeLayout.Inset.NONE);
        getSwipeLayout().addOverlayView(this.videoView.getFastSickView(), AbstractSwipeLayout.Inset.NONE);
        getSwipeLayout().addOverlayView(this.videoView.getProgressView(), AbstractSwipeLayout.Inset.NONE);
        getSwipeLayout().addOverlayView(this.videoView.getSubtitleView(), AbstractSwipeLayout.Inset.NONE);
        playback.onCompletion();
        // Without player info yet, the dialog becomes the controller's listener only if no other
        // listener is set. This ownership later decides whether notifyHideStarted releases the
        // controller.
        if (playback.getMediaInfo() == null) {
            if (playback.getListener() == null) {
                playback.setListener(this);
            }
            if (playback.isReady2()) {
                // When the source is already ready, onReady and the autoplay or pause choice are
                // posted, so they run after construction completes.
                ViewUtils.post(new Runnable() {
                    @Override
                    public final void run() {
                        onReady(playback);
                        if (autoPlay) {
                            playback.onPlayerAttached(videoView);
                        } else {
                            VideoFullscreenDialog.this.videoView.pause();
                        }
                    }
                });
            } else if (!embedded || VideoPlaybackController.cacheEnabled) {
                playback.requestLoad(false);
            }
        } else if (autoPlay) {
            playback.onPlayerAttached(this.videoView);
        } else {
            this.videoView.pause();
        }
        this.videoView.setVideoFile(video);
        this.videoView.getVideoView().setContentScaleType(playback.getFitType());
        this.videoView.getVideoCover().setContentScaleType(playback.getFitType());
        this.videoActions.setEnabled(true);
        if (!embedded) {
            this.playbackTracker.requestFocus();
            this.playbackTracker.register();
            HeadsetManager.lock();
        }
    }

    /**
     * Ads mode is defined solely by having an ads data provider. It switches the ads panel on and
     * redirects title and avatar taps to the ads request.
     */
    private boolean hasAds() {
        return this.adsProvider != null;
    }

    /**
     * Does nothing when the controller has no player yet. Ids in (-100, 0] select a track by
     * negating the id: -3 selects track 3, and 0 selects track 0.
     */
    private void handlePlayerCommand(AppCompatActivity activity, int command) {
        BasePlayer player = mediaSource.getMediaInfo();
        if (player != null) {
            // Ids in (-100, 0] carry a track index
            if (command <= 0 && command > -100) {
                player.setSelectedTrack(command * -1);
            } else {
                List items;
                switch (command) {
                    case R.id.video_playback_speed:
                        menuController.showSpeedMenu(activity, player.getSpeed());
                        break;
                    case R.id.video_quality:
                        // Quality options come from the player's own tracks when the video uses
                        // player qualities. Otherwise they come from the file controller's menu
                        // actions.
                        if (fileController.getVideo().usePlayerQualities()) {
                            items = player.getAvailableTracks();
                        } else {
                            items = fileController.getMenuActions();
                        }

                        menuController.showQualityMenu(activity, player.getBufferedPercent(), items);
                        break;
                    case R.id.video_settings:
                        boolean hasMultipleTracks;
                        if (fileController.getVideo().usePlayerQualities()) {
                            // The settings menu offers quality only with more than one option, so
                            // a single track reports false.
                            hasMultipleTracks = player.getAvailableTracks().size() > 1;
                        } else {
                            hasMultipleTracks = fileController.getMenuActions().size() > 1;
                        }

                        menuController.showSettingsMenu(activity, player.getBufferedPercent(), hasMultipleTracks, player.getSelectedTrackInfo(),
                                player.getTrackNames().size() > 0, PlayerHelper.getCurrentOption(player));
                        break;
                    case R.id.video_subtitles:
                        menuController.showSubtitlesMenu(activity, player.getSelectedTrackInfo(), player.getTrackNames());
                        break;
                    case R.id.video_subtitles_off:
                        // Track -1 switches subtitles off, outside the (-100, 0] range that
                        // selects a track.
                        player.setSelectedTrack(-1);
                        break;
                    default:
                        // Ids unknown to PlayerHelper are treated as quality selections by the
                        // view.
                        if (!PlayerHelper.handleOption(player, command)) {
                            this.videoView.onQualitySelected(command);
                        }
                }

            }
        }
    }

    private void updateLandscapeMode(Configuration configuration) {
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE. The toolbar is rebound with the
        // ads provider, the file controller and that flag.
        this.toolbar.bind(this.adsProvider, this.fileController, configuration.orientation == 2);
    }

    @Override
    @NonNull
    protected final View createContentView() {
        return this.videoView;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.video_fullscreen;
    }

    @Override
    protected final com.vk.media.player.video.VideoPlayer getPrimaryPlayer() {
        return this.videoView.getVideoCover();
    }

    @Override
    protected final com.vk.media.player.video.VideoPlayer getSecondaryPlayer() {
        return this.videoView.getVideoView();
    }

    @Override
    public final boolean isPlaying() {
        return this.mediaSource.isError();
    }

    @Override
    public final void play() {
        this.videoView.onReplayRequested(false);
    }

    @Override
    public final void setPaused(boolean paused) {
        this.videoView.setPausedBeforeMenu(paused);
    }

    @Override
    public final void setVolume2(float volume) {
        // Volume changes reach the player only when it exists and the dialog is not embedded;
        // otherwise the call does nothing.
        BasePlayer player = mediaSource.getMediaInfo();
        if (player != null) {
            if (!isEmbedded()) {
                player.setVolume(volume);
            }
        }
    }

    @Override
    public final void onActionSelected(int actionId) {
        // All actions need an activity found from the dialog's context. Without one the click is
        // ignored entirely, including rescheduling auto-hide.
        AppCompatActivity activity = (AppCompatActivity) ContextUtils.findActivity(getContext());
        Context context = getContext();
        if (activity != null) {
            // Any action restarts the controls' auto-hide timer. Branches that open a menu or
            // cancel hiding may then change it.
            this.videoView.scheduleAutoHide();
            // Player ids in (-100, 0] skip the switch. Other unmatched ids reach
            // handlePlayerCommand through the default branch.
            if (actionId <= 0 && actionId > -100) {
                handlePlayerCommand(activity, actionId);
            } else {
                switch (actionId) {
                    case R.id.add:
                        // A video already added offers removal through a menu. The menu's remove
                        // choice comes back here as R.id.remove.
                        if (fileController.getVideo().added) {
                            menuController.showRemoveMenu(activity, activity.getString(R.string.delete));
                        } else {
                            fileController.addToAlbum(context);
                        }
                        break;
                    case R.id.cancel:
                        // Marks the close as swiped before dismissing.
                        markSwiped(true);
                        dismiss();
                        break;
                    case R.id.like:
                        fileController.repostToNewsfeed(context);
                        break;
                    case R.id.more:
                        menuController.showMoreMenu(activity);
                        break;
                    case R.id.remove:
                        fileController.removeFromAlbum(context);
                        break;
                    case R.id.share:
                        // Captures the play state before sharing leaves the screen, so the next
                        // resume can restore it.
                        saveWasPlaying();
                        fileController.shareVideo(context);
                        break;
                    case R.id.subscribe:
                        VideoFile file = fileController.getVideo();
                        String label;
                        if (file.subscribed) {
                            // A positive owner id gets the friend-cancel label; others get the
                            // unsubscribe label.
                            if (file.ownerId > 0) {
                                label = activity.getString(R.string.profile_friend_cancel);
                            } else {
                                label = activity.getString(R.string.profile_unsubscribe);
                            }

                            menuController.showUnsubscribeMenu(activity, label);
                        } else {
                            fileController.subscribeToOwner(activity);
                            this.videoView.scheduleAutoHide();
                        }
                        break;
                    case R.id.subtitle:
                    case R.id.title:
                    case R.id.user_photo:
                        // With ads, tapping the title, subtitle or avatar requests ads instead of
                        // opening the owner's profile.
                        if (hasAds()) {
                            VideoFileController.requestAds(activity, this.adsProvider);
                        } else {
                            fileController.openOwnerProfile(activity);
                        }
                        break;
                    case R.id.unsubscribe:
                        fileController.unsubscribeFromOwner(activity);
                        break;
                    case R.id.video_album_add:
                        menuController.showAddToAlbumMenu(activity);
                        break;
                    case R.id.video_cancel_hide_ui:
                        this.videoView.cancelAutoHide();
                        break;
                    case R.id.video_copy_link:
                        fileController.copyLink(context);
                        break;
                    case R.id.video_hide_ui_delayed:
                        this.videoView.scheduleAutoHide();
                        break;
                    case R.id.video_open_in_browser:
                        fileController.openInBrowser(activity);
                        // Marks the player as paused before the browser opens, so resume does not
                        // restart playback.
                        this.videoView.setPausedBeforeMenu(true);
                        break;
                    case R.id.video_report:
                        menuController.showReportMenu(activity);
                        break;
                    default:
                        handlePlayerCommand(activity, actionId);
                }

            }
        }
    }

    @Override
    public final void onProgress(int width, int height) {

    }

    @Override
    public final void onVideoChanged(VideoFile video) {
        // Bindings are skipped while inactive; the resume path's refreshOrientation rebinds the
        // toolbar later.
        if (this.isActive) {
            updateLandscapeMode(getContext().getResources().getConfiguration());
            this.bottomPanel.bind(video);
        }

    }

    @Override
    public final void onError(MediaSource2 source) {

    }

    @Override
    public final void onViewSelected(MediaSource2 source, VideoPlayer player) {
        // A ready source attaches the selected player at once. Otherwise a load is requested.
        if (source.isReady2()) {
            source.onPlayerAttached(player);
        } else {
            source.requestLoad(false);
        }
    }

    @Override
    public final void onPlaybackEnd(MediaSource2 source, boolean focused) {

    }

    @Override
    public final void onControlsVisibilityChanged(boolean visible) {
        this.videoView.setUIVisibility(visible);
    }

    /** The system bars come and go with the player's controls. */
    @Override
    public final void onDecorVisibilityChanged(boolean visible) {
        // Visible shows the system bars. Hidden combines FULLSCREEN and HIDE_NAVIGATION to hide
        // both the status and navigation bars.
        getWindow().getDecorView().setSystemUiVisibility(visible ? View.SYSTEM_UI_FLAG_VISIBLE
                : View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }


    @Override
    public final void pause() {
        BasePlayer player = this.mediaSource.getMediaInfo();
        if (player != null) {
            player.pause();
        }
        // The play button is refreshed even when no player exists.
        this.videoView.refreshPlayButton();
    }

    @Override
    public final void onCacheSlotChanged(int slot) {
        this.mediaSource.selectCacheSlot(slot);
    }

    @Override
    public final void onReady(final MediaSource2 source) {
        // Assumes the source is a VideoPlaybackController, as this dialog's own controller is.
        // Without a player nothing happens.
        BasePlayer player = ((VideoPlaybackController) source).getMediaInfo();
        if (player != null) {
            BasePlayer.Dimensions dimensions = player.getVideoSize();
            videoView.setProgress(dimensions.width, dimensions.height);
            player.attachVideoView(this.videoView.getVideoView());
            // The play icon and video file are updated on a later pass, after the player has
            // attached to the view.
            ViewUtils.post(new Runnable() {
                @Override
                public final void run() {
                    VideoFullscreenDialog.this.videoView.updatePlayIcon();
                    VideoFullscreenDialog.this.videoView.setVideoFile(((VideoPlaybackController) source).getVideo());
                }
            });
        }

    }

    @Override
    public final void onSwipeStarted(boolean fromEdge) {
        // Auto-hide is suspended for the length of the swipe and rescheduled in onSwipeEnded.
        this.videoView.cancelAutoHide();
        this.videoView.setSwipingNow(true);
    }

    @Override
    public final void onSwipeChanged(boolean closing) {
        this.videoActions.updateState(closing, true);
    }

    @Override
    public final boolean isSwipeHandled() {
        return false;
    }

    @Override
    public final boolean isSwipeAllowed() {
        // Swiping is refused while the fast-seek view is showing, and otherwise defers to the base
        // dialog.
        return !this.videoView.getFastSickView().isShowing() && super.isSwipeAllowed();
    }

    @Override
    public final void onSwipeEnded() {
        this.videoView.scheduleAutoHide();
        this.videoView.setSwipingNow(false);
    }

    @Override
    public final float getSwipeVolume() {
        BasePlayer player = mediaSource.getMediaInfo();
        // Reports 0 when there is no player yet.
        return player == null ? 0.0F : player.getVolume();
    }

    @Override
    public final MediaSource2 getCurrentSource() {
        return mediaSource;
    }

    @Override
    public final void saveWasPlaying() {
        BasePlayer player = this.mediaSource.getMediaInfo();
        this.wasPlaying = player != null && player.isPlaying();
    }

    @Override
    public final void requestAudioFocus() {
        this.playbackTracker.requestFocus();
    }

    @Override
    public final void onStopped() {

    }

    @Override
    public final boolean isPlaybackBlocked() {
        // Playback is blocked whenever the dialog is not active, that is between an activity pause
        // and the delayed part of the next resume.
        return !this.isActive;
    }

    @Override
    public final boolean isAdPlaying() {
        return this.videoView.isAdPlaying();
    }

    @Override
    public final boolean hasPendingLoads() {
        return this.videoView.hasPendingLoads();
    }

    @Override
    public final void scheduleControlsHide() {
        this.videoView.scheduleAutoHide();
    }

    @Override
    public final boolean canSwipe() {
        return true;
    }

    @Override
    public final void notifyShowFinished() {
        super.notifyShowFinished();
        // Only non-embedded dialogs update the actions' state here when the show animation
        // finishes.
        if (!isEmbedded()) {
            this.videoActions.updateState(true, false);
        }
    }

    @Override
    public final void notifyHideStarted() {
        // Removing the lifecycle listener first keeps a later activity pause or destroy from
        // running teardown again.
        this.lifecycleHandler.removeListener(lifecycleListener);
        this.videoView.cancelAutoHide();
        // Only non-embedded dialogs took headset, fullscreen and audio focus in the constructor,
        // so only they release them here. The orientation lock is reset with -1 before the locker
        // is disabled.
        if (!isEmbedded()) {
            HeadsetManager.unlock();
            MediaPlayback.setFullscreen(false);
            this.playbackTracker.unregister();
            this.playbackTracker.abandonFocus();
            this.orientationManager.lockOrientation(-1);
            this.orientationManager.disable();
        }
        this.videoActions.setEnabled(false);
        this.orientationManager.removeListener(this.orientationListener);
        this.fileController.release(getContext());
        BasePlayer player = mediaSource.getMediaInfo();
        if (player != null) {
            // Resets playback speed to 1.0 so a speed chosen here does not carry over to other
            // views of the same player.
            player.setSpeed(1.0F);
        }
        // The source is released only if this dialog owns its listener or keepSession was not
        // requested. A source owned elsewhere keeps playing state while its session is kept.
        if (mediaSource.getListener() == this || !keepSession) {
            mediaSource.removeListener(this);
            mediaSource.release();
        }
        // The view is detached even when the controller is kept, since this dialog's view is going
        // away.
        mediaSource.releaseView(videoView);
        super.notifyHideStarted();
    }

    @Override
    public final void notifyShowStarted() {
        super.notifyShowStarted();
        this.videoActions.updateState(false, true);
    }

    public final void refreshOrientation() {
        // Rebinds the toolbar after 100 ms, letting the new configuration settle. The rebind is
        // skipped if the dialog has become inactive in the meantime.
        ViewUtils.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (isActive) {
                    updateLandscapeMode(getContext().getResources().getConfiguration());
                }

            }
        }, 100L);
    }
}
