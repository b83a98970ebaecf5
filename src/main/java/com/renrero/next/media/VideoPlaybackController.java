/*
 * Ties one VideoFile to a pooled player and to the on-screen views that show it. Loading starts in
 * beginLoad or onPlayerSwitch and goes through startLoading, either directly, after a metadata
 * refresh, or via a background RxJava lookup, into PlayerRegistry.load with this object as the
 * callback. Most BasePlayer callbacks ignore events from any player but the bound one. Views are
 * held weakly in attachedViews, and an explicit focus, or else findActiveView's choice, receives
 * controls, errors and progress. The integer playbackState gates most transitions, and watch
 * progress is saved to and read from WatchProgressStore, subject to statsEnabled.
 */
package com.renrero.next.media;

import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.vk.dto.common.VideoFile;
import com.vk.auth.configs.AuthConfigs;
import com.vk.media.player.BasePlayer;
import com.vk.media.player.PlayerRegistry;
import com.vk.media.player.exo.PlayerFlags;
import com.vk.media.player.video.VideoResizer;
import com.vk.media.player.video.VideoTextureView;
import com.vk.pool.ConnectionUtils;
import com.vk.video.ObserverAdapter;
import com.vk.video.dialog.VideoFeedDialog;
import com.vk.video.progress.WatchProgressStore;
import com.vk.video.view.VideoView;
import com.renrero.next.ViewUtils;
import com.renrero.next.api.video.GetVideoById;
import com.renrero.next.cache.TimeFormatter;
import com.renrero.next.statistics.Statistic;
import com.renrero.next.utils.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VideoPlaybackController implements TextOutput, PlayerRegistry.VideoPlayerListener, MediaSource2, VideoPlayer.Callback2 {

    /**
     * Read from TimeFormatter once, when the class loads, and shared by all instances; isSeeking
     * returns it unchanged.
     */
    public static boolean cacheEnabled = TimeFormatter.isCacheEnabled();

    /**
     * Shared as a mutable flag with TimeFormatter.selectQuality; playUrl and selectCacheSlot pass
     * its current value to the player.
     */
    private final AtomicBoolean isFirstStart = new AtomicBoolean(true);

    /**
     * Weak references let attached views be collected; cleared entries are pruned by detachView
     * and removeViewsBySession. Copy-on-write lets UI-thread runnables and PrepareViewsRunnable
     * iterate a snapshot while views are added or removed.
     */
    final List<WeakReference<VideoPlayer>> attachedViews = new CopyOnWriteArrayList<>();

    /**
     * Scratch list for the two pruning loops: matches are collected first and removed in one
     * removeAll, then the list is cleared so it is empty between calls.
     */
    private final List<WeakReference<VideoPlayer>> pendingRemoval = new ArrayList<>();

    /**
     * Explicitly chosen view; when it is cleared, findActiveView falls back to scanning
     * attachedViews.
     */
    private WeakReference<VideoPlayer> focusedView = new WeakReference<>(null);

    private VideoResizer.VideoFitType fitType = VideoResizer.VideoFitType.FIT_ONE_DIMEN_SMART;

    /**
     * Quality slot: -1 until loading, -2 for an autoplayed stream, otherwise chosen by
     * TimeFormatter, taken from the player's getBufferedPercent, or set by selectCacheSlot;
     * getBufferPercent returns it and the tracker receives it.
     */
    private int cacheSlot = -1;

    /**
     * Lifecycle code from 0 to 6: release resets it to 0, onPlayerStart sets 1, beginLoad 2,
     * onPlayerInitialized raises it to at least 3, onRetry sets 4, onPause, onPlayerAttached and
     * seekPlayer set 5, and onPlayerBound and onPlayerCompleted set 6.
     */
    private int playbackState = 0;

    private VideoFile video;

    private MediaSource2.MediaSourceCallback listener;

    /**
     * Set by beginLoad; it steers startLoading for streams and is returned by canSeek.
     */
    private boolean autoPlay;

    private String referrer;

    /**
     * Last whole second sent to the tracker, -1 before any; onPlayerStart saves it back as a
     * millisecond position.
     */
    private int pendingSeekSec = -1;

    private VideoTracker tracker;

    private boolean statsEnabled = true;

    private io.reactivex.disposables.Disposable loadingDisposable;

    /**
     * True when the player was initialised past one second; the next progress event consumes it
     * and calls trackResume once.
     */
    private boolean longVideo;

    /**
     * Set by onRelease and cleared by onPlay or by leaving the background; while it is set,
     * onPlayerAttached does not start playback.
     */
    private boolean manualPaused = false;

    /**
     * Volatile and package-private so SetSpeedRunnable can read it; methods copy it to a local
     * before the null check, so a concurrent onPlayerReleased cannot null it between check and
     * use.
     */
    @Nullable
    volatile BasePlayer player;

    /**
     * Changed only through setInBackground; isBuffering returns it, and the loading callable uses
     * it to decide whether to prepare views.
     */
    private boolean inBackground;

    /**
     * Last value from onBufferingUpdate, replayed through setVolume to each newly attached view.
     */
    private int bufferPercent;

    /**
     * In-flight metadata request; while it is non-null a second refresh is refused, and it is
     * cleared when the request finishes or fails.
     */
    private ObserverAdapter<VideoFile> videoInfoRequest;

    /**
     * Position in milliseconds of the last periodic save made in onPlayerProgress.
     */
    private long lastSavedPosition;

    /**
     * True only when an active view exists and reports isAdPlaying.
     */
    private boolean hasActiveView() {
        VideoPlayer videoPlayer = findActiveView();
        return videoPlayer != null && videoPlayer.isAdPlaying();
    }

    /**
     * True when there is no active view or the active view is fullscreen; reportProgress and
     * onPlayerAttached branch on it.
     */
    private boolean isActiveViewInline() {
        VideoPlayer videoPlayer = findActiveView();
        return videoPlayer == null || videoPlayer.isFullscreen();
    }

    /* Without a focused view, prefers a VideoView of the current session, else the one closest to the screen center. */
    @Nullable
    private VideoPlayer findActiveView() {
        // An explicit focus wins outright; otherwise the scan skips cleared refs, views with
        // isAdPlaying false and views from other sessions, and returns null if none remain.
        VideoPlayer focused = focusedView.get();
        if (focused == null) {
            VideoPlayer best = null;
            for (WeakReference<VideoPlayer> videoPlayerRef : attachedViews) {
                VideoPlayer videoPlayer = videoPlayerRef.get();
                if (videoPlayer == null || !videoPlayer.isAdPlaying() || videoPlayer.getSessionId() != PlaybackSession.getCurrentId()) {
                    continue;
                }
                if (videoPlayer instanceof VideoView) {
                    best = videoPlayer;
                    break;
                }
                // Only a strictly smaller distance replaces the candidate, so on a tie the earlier
                // view in the list is kept.
                if (best == null || best.getScreenCenterDistance() > videoPlayer.getScreenCenterDistance()) {
                    best = videoPlayer;
                }
            }
            return best;
        }
        return focused;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        VideoPlaybackController videoInfo = (VideoPlaybackController) obj;
        // Identity follows the wrapped VideoFile, so two controllers for equal videos compare
        // equal and hash alike.
        return video.equals(videoInfo.video);
    }

    @Override
    public final int hashCode() {
        return video.hashCode();
    }

    public final String getReferrer() {
        return referrer;
    }

    public final MediaSource2.MediaSourceCallback getListener() {
        return listener;
    }

    @Override
    public final void onCues(final List<Cue> list) {
        // Cue delivery is moved to the UI thread before the active view is touched.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                VideoPlayer videoPlayer = findActiveView();
                if (videoPlayer != null) {
                    videoPlayer.onCues(list);
                }
            }
        });
    }

    @Override
    @Nullable
    public final BasePlayer getMediaInfo() {
        return player;
    }

    @Override
    public final void resetFocus() {
        // Dropping focus and then calling onPlayerAttached with null lets findActiveView pick a
        // view by session and screen position.
        focusedView.clear();
        onPlayerAttached(null);
    }

    @Override
    public final void release() {
        // Pending URL lookups and metadata refreshes are disposed first, so their callbacks do not
        // run after release.
        if (loadingDisposable != null) {
            loadingDisposable.dispose();
            loadingDisposable = null;
        }
        if (videoInfoRequest != null) {
            videoInfoRequest.dispose();
            videoInfoRequest = null;
        }
        BasePlayer videoPlayer = player;
        // In state 6 the saved position is cleared; otherwise a position short of the end is
        // stored, e.g. position 40000 with duration 120000 is saved, while a player at its full
        // duration saves nothing.
        if (isLive()) {
            clearWatchProgress(video);
        } else if ((videoPlayer != null) && (videoPlayer.getCurrentPosition() < videoPlayer.getDuration())) {
            reportProgress(video, videoPlayer.getCurrentPosition());
        }
        // The registry entry is released only once a load has moved the state off 0, and resetting
        // to 0 lets beginLoad start again.
        if (playbackState != 0) {
            PlayerRegistry.release(VideoUtils.toPlayerModel(video));
            playbackState = 0;
        }
    }

    public final void setVideo(VideoFile videoFile) {
        this.video = videoFile;
    }

    VideoPlaybackController(VideoFile videoFile) {
        this.video = videoFile;

        // These write static fields from the current AuthConfigs, so each construction refreshes
        // them globally before the registry is initialised.
        PlayerFlags.PlayerFlagGroup.PlayerFlag.primaryEnabled = !AuthConfigs.getInstance().isPrimaryDisabled();
        PlayerFlags.PlayerFlagGroup.PlayerFlag.secondaryEnabled = AuthConfigs.getInstance().isSecondaryEnabled();
        PlayerFlags.PlayerFlagGroup.PlayerFlag.extendedEnabled = !AuthConfigs.getInstance().isExtendedDisabled();

        PlayerRegistry.getInstance().init(PlayerSetup.INSTANCE);
    }

    @Override
    public final boolean canSeek() {
        return autoPlay;
    }

    @Override
    public final int getDuration() {
        // Comes from the video metadata, not from the player.
        return video.duration;
    }

    @Override
    public final int getPlayerPosition() {
        BasePlayer videoPlayer = player;
        if (videoPlayer == null) {
            return 0;
        }
        return videoPlayer.getCurrentPosition();
    }

    @Override
    public final boolean isSeekable() {
        // State 1 is set only by onPlayerStart.
        return playbackState == 1;
    }

    @Override
    public final int getBufferPercent() {
        // Returns the current quality slot held in cacheSlot.
        return cacheSlot;
    }

    @Override
    public final boolean isReady() {
        return video.isProcessed();
    }

    public final VideoFile getVideo() {
        return video;
    }

    public final VideoResizer.VideoFitType getFitType() {
        return fitType;
    }

    @Override
    public final VideoTracker getVideoTracker() {
        return tracker;
    }

    @Override
    public final boolean canPause() {
        return playbackState == 2;
    }

    @Override
    public final boolean isBuffering() {
        // Returns the background flag kept by setInBackground.
        return inBackground;
    }

    @Override
    public final boolean isReady2() {
        // Needs both a state of at least 3 and a bound player; onPlayerAttached, onPause and
        // onPlayerSwitch use it to decide whether playback can start.
        return playbackState >= 3 && player != null;
    }

    @Override
    public final boolean isSeeking() {
        // Returns the static cacheEnabled value.
        return cacheEnabled;
    }

    @Override
    public final boolean canUseInlinePlayer() {
        // False when the video has sound disabled or the listener is a
        // VideoFeedDialog.AutoPlayAdapter; setMuted and selectCacheSlot pass the result to the
        // player.
        return video.soundEnabled && !(listener instanceof VideoFeedDialog.AutoPlayAdapter);
    }

    @Override
    public final float getPercentageOnScreen() {
        VideoPlayer videoPlayer = findActiveView();
        if (videoPlayer == null) {
            return 0f;
        }
        return videoPlayer.getPercentageOnScreen();
    }

    @Override
    public final int getScreenCenterDistance() {
        VideoPlayer videoPlayer = findActiveView();
        if (videoPlayer == null) {
            // -1 marks the absence of an active view.
            return -1;
        }
        return videoPlayer.getScreenCenterDistance();
    }

    @Override
    public final boolean isActiveViewReady() {
        VideoPlayer videoPlayer = findActiveView();
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    @Override
    public final boolean isLive() {
        return playbackState == 6;
    }

    @Override
    public final boolean isLoading() {
        return playbackState == 5;
    }

    @Override
    public final boolean isError() {
        return playbackState == 4;
    }

    @Override
    public final boolean isMuted() {
        // Reports whether the bound player is playing; false without a player.
        BasePlayer videoPlayer = player;
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    @Override
    public final float getVolume() {
        BasePlayer videoPlayer = player;
        if (videoPlayer == null) {
            return 0.0f;
        }
        return videoPlayer.getVolume();
    }

    @Override
    public final String toString() {
        // An empty or null title falls back to the video's own toString; longer titles are cut to
        // 30 characters, e.g. a 45-character title yields its first 30.
        if (TextUtils.isEmpty(video.title)) {
            return video.toString();
        }
        return video.title.substring(0, Math.min(video.title.length(), 30));
    }

    @Override
    public final void setTextureView(@NonNull VideoTextureView textureView) {
        BasePlayer videoPlayer = player;
        if (videoPlayer != null) {
            videoPlayer.attachVideoView(textureView);
        }
    }

    @Override
    public final void removeTextureView(@NonNull VideoTextureView textureView) {
        BasePlayer videoPlayer = player;
        if (videoPlayer != null) {
            videoPlayer.detachVideoView(textureView);
        }
    }

    @Override
    public final void removeViewsBySession(int sessionId) {
        // Drops views of the given session together with any whose referent is gone, using
        // detachView's collect-then-removeAll pattern but without its onRetry.
        for (WeakReference<VideoPlayer> videoPlayerRef : attachedViews) {
            if (videoPlayerRef.get() == null || videoPlayerRef.get().getSessionId() == sessionId) {
                pendingRemoval.add(videoPlayerRef);
            }
        }
        attachedViews.removeAll(pendingRemoval);
        pendingRemoval.clear();
    }

    public final void attachView(@NonNull VideoPlayer videoPlayer) {
        // Detaching first removes an earlier entry for the same view, so a view is listed once; if
        // that leaves the list empty, detachView calls onRetry, which acts only in state 5 with a
        // bound player.
        detachView(videoPlayer);
        videoPlayer.setCallback(this);
        // Replays the last buffering value so the new view shows it at once.
        videoPlayer.setVolume(bufferPercent);
        attachedViews.add(new WeakReference<>(videoPlayer));
        BasePlayer videoPlayer2 = player;
        // A view that is already playing, or a player that has not started, is left unwired here.
        if (videoPlayer2 != null && videoPlayer2.isStarted() && !videoPlayer.isPlaying()) {
            attachPlayerToView(videoPlayer, videoPlayer2);
        }
    }

    public final void initTracker(String referrer, @Nullable Statistic statistic, @Nullable String playLocation) {
        this.referrer = referrer;
        // The tracker is built once, with the first referrer, autoplay flag and location; later
        // calls only update the referrer field.
        if (tracker == null) {
            tracker = new VideoTracker(video, statistic, referrer, autoPlay, playLocation);
        }
    }

    public final void setStatsEnabled(boolean statsEnabled) {
        this.statsEnabled = statsEnabled;
    }

    @Override
    public final void onPlay() {
        manualPaused = false;
    }

    @Override
    public final void onPause() {
        // In state 1, or before the player is ready, this restarts loading with autoplay;
        // beginLoad ignores the call unless the state is 0 or 1 and no lookup is pending.
        if ((isSeekable()) || !isReady2()) {
            beginLoad(true);
        } else {
            final BasePlayer videoPlayer = player;
            // Speed is reset to normal through the registry's queue rather than on the player
            // directly.
            PlayerRegistry.post(new SetSpeedRunnable(this, 1.0f));
            // With a playing active view, playback rewinds to the start and is re-prepared in
            // state 5; otherwise the listener is told that playback ended.
            if (isActiveViewReady()) {
                if (videoPlayer != null) {
                    videoPlayer.seekTo(0L);
                    videoPlayer.prepareWithFlags(true, false);
                }
                scheduleViewResume(findActiveView());
                playbackState = 5;
            } else if (listener != null) {
                listener.onPlaybackEnd(this, true);
            }
            if (tracker != null) {
                tracker.trackRestart();
            }
            if (listener != null) {
                listener.onViewSelected(this, null);
            }
        }
    }

    @Override
    public final void onResume() {
        // Only state 6 is affected; returning to 3 makes isReady2 hold again while isLive no
        // longer does.
        if (playbackState == 6) {
            playbackState = 3;
        }
    }

    @Override
    public final void onBuffering(int position) {
        BasePlayer videoPlayer = player;
        if (videoPlayer != null) {
            // Seeks without announcing a manual seek, unlike setFullscreen.
            seekPlayer(videoPlayer, position, false);
        }
    }

    @Override
    public final void onRetry() {
        final BasePlayer videoPlayer = player;
        // Acts only in state 5 with a bound player: the position is saved before prepare, and
        // views with isAdPlaying are stopped on the UI thread before the listener's onStopped.
        if (isLoading() && videoPlayer != null) {
            playbackState = 4;
            focusedView.clear();
            reportProgress(video, videoPlayer.getCurrentPosition());
            videoPlayer.prepare();
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    for (WeakReference<VideoPlayer> videoPlayerRef : attachedViews) {
                        final VideoPlayer videoPlayer = videoPlayerRef.get();
                        if (videoPlayer != null && videoPlayer.isAdPlaying()) {
                            videoPlayer.stop();
                        }
                    }
                    if (listener != null) {
                        listener.onStopped();
                    }
                }
            });
        }
    }

    @Override
    public final void onRelease() {
        // The flag is set before onRetry, so onPlayerAttached will not restart playback until
        // onPlay or setInBackground(false) clears it.
        manualPaused = true;
        onRetry();
    }

    @Override
    public final void setInBackground(final boolean background) {
        // Repeated calls with the same value do nothing, including the view update.
        if (inBackground != background) {
            inBackground = background;
            if (!background) {
                manualPaused = false;
            }
            ViewUtils.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    VideoPlayer videoPlayer = findActiveView();
                    if (videoPlayer != null) {
                        videoPlayer.setMuted(background);
                    }
                }
            });
        }
    }

    @Override
    public final void setFullscreen(boolean currFullscreen) {
        final BasePlayer videoPlayer = player;
        if (videoPlayer != null) {
            // Seeks 10000 forward when the flag is true and back when it is false, clamped to the
            // valid range: at 5000 of 12000, forward gives 12000 and back gives 0.
            seekPlayer(videoPlayer, currFullscreen ? Math.min(videoPlayer.getCurrentPosition() + 10000, videoPlayer.getDuration())
                : Math.max(videoPlayer.getCurrentPosition() - 10000, 0), true);
        }
    }

    @Override
    public final void setMuted(boolean muted) {
        BasePlayer videoPlayer = player;
        if (videoPlayer != null) {
            // Audio is enabled only when the argument is true and canUseInlinePlayer holds.
            videoPlayer.setAudioEnabled((canUseInlinePlayer()) && muted);
        }
    }

    @Override
    public final void setVolume(float volume) {
        BasePlayer videoPlayer = player;
        if (videoPlayer != null) {
            videoPlayer.setVolume(volume);
        }
    }

    @Override
    public final void requestLoad(boolean autoPlay) {
        beginLoad(autoPlay);
    }

    private void detachView(@Nullable VideoPlayer videoPlayer) {
        for (WeakReference<VideoPlayer> videoPlayerRef : attachedViews) {
            // Cleared references are pruned in the same pass as the matching view.
            if (videoPlayerRef.get() == null || videoPlayerRef.get() == videoPlayer) {
                pendingRemoval.add(videoPlayerRef);
            }
        }
        attachedViews.removeAll(pendingRemoval);
        pendingRemoval.clear();
        // When no view remains, onRetry runs; it changes anything only in state 5 with a bound
        // player.
        if (attachedViews.isEmpty()) {
            onRetry();
        }
    }

    @Override
    public final void onPlayerInitialized(@NonNull BasePlayer videoPlayer, int width, int height) {
        player = videoPlayer;
        // The state is only raised here: 0 to 2 become 3, while 4 to 6 are kept.
        if (playbackState < 3) {
            playbackState = 3;
        }
        // Marks a player that starts more than one second in, so the next progress event calls
        // trackResume.
        longVideo = videoPlayer.getCurrentPosition() > 1000;
        if (listener != null) {
            // The listener hears onReady only when an active view exists, and playback is attached
            // to the focused view only if the active view is playing and the listener does not
            // block it.
            if (hasActiveView()) {
                listener.onReady(this);
                if (isActiveViewReady() && !listener.isPlaybackBlocked()) {
                    onPlayerAttached(focusedView.get());
                }
            }
        }
    }

    @Override
    public final void onPlayerProgress(@NonNull BasePlayer videoPlayer, int progress) {
        // Events from a player other than the bound one are ignored.
        if (player != videoPlayer) {
            return;
        }
        if (video.isLive()) {
            if (listener != null) {
                // Live video reports -1 for both progress and duration.
                listener.onProgress(-1, -1);
            }
        } else {
            if (listener != null) {
                listener.onProgress(progress, video.duration);
            }

            if (video.isPreview()) {
                // Previews report second 0 here and the real second below, so the tracker can
                // receive two values per event.
                reportPlaybackSecond(0);
            } else {
                VideoPlayer videoPlayer2 = findActiveView();
                if (videoPlayer2 != null) {
                    if (tracker != null) {
                        tracker.setPlayerType(videoPlayer2.getPlayerType());
                    }
                    videoPlayer2.setVideoSize(progress, video.duration);

                    if (videoPlayer2.isPrepared()) {
                        // Saves after every 30000 of progress: with the last save at 0, progress
                        // 31000 saves and moves the mark to 31000, so the next save needs 61000.
                        if (progress - lastSavedPosition >= 30000L) {
                            lastSavedPosition = progress;
                            reportProgress(video, progress);
                        }
                    }
                }
            }
            if (longVideo && tracker != null) {
                longVideo = false;
                tracker.trackResume(cacheSlot);
            }
            // Math.max keeps a negative progress from reporting a negative second; progress 31900
            // reports 31.
            reportPlaybackSecond(Math.max(0, progress / 1000));
        }
    }

    @Override
    public final void onPlayerReady(@NonNull BasePlayer videoPlayer) {
        // Skipped in state 1; the active view loops only while the state is 5.
        if (player == videoPlayer && !isSeekable()) {
            VideoPlayer videoPlayer2 = findActiveView();
            if (videoPlayer2 != null) {
                videoPlayer2.setLooping(isLoading());
            }
        }
    }

    @Override
    public final void onCompletion() {
        // A completion only triggers a metadata refresh, which refreshVideoInfo throttles to once
        // per 30000 after the video's update time.
        refreshVideoInfo(false);
    }

    @Override
    public final void onPlayerCompleted(@NonNull BasePlayer videoPlayer) {
        if (player != videoPlayer) {
            return;
        }
        // Saved progress is cleared on every completion of the bound player, even when the state
        // is left unchanged.
        clearWatchProgress(video);
        // Only when the player is not ready, or the state is 4, does the state move to 6, views
        // with isAdPlaying get play, and the listener learn that playback ended.
        if (!videoPlayer.isReady() || isError()) {
            playbackState = 6;
            for (WeakReference<VideoPlayer> videoPlayerRef : attachedViews) {
                VideoPlayer videoPlayer2 = videoPlayerRef.get();
                if (videoPlayer2 != null && videoPlayer2.isAdPlaying()) {
                    videoPlayer2.play();
                }
            }
            if (listener != null) {
                listener.onPlaybackEnd(this, false);
            }
        }
    }

    @Override
    public final void onPlayerReleased(@NonNull BasePlayer videoPlayer) {
        BasePlayer currentPlayer = player;
        if (currentPlayer == videoPlayer) {
            // Only the bound player is torn down; its text output is unset before it is released
            // and the field is cleared.
            currentPlayer.setTextOutput(null);
            currentPlayer.release();
            player = null;
        }
    }

    @Override
    public final void onPlayerBound(@NonNull final BasePlayer videoPlayer) {
        player = videoPlayer;
        // cacheSlot is taken from the player's buffered percent.
        cacheSlot = videoPlayer.getBufferedPercent();
        videoPlayer.setTextOutput(this);
        // A muted player moves the state straight to 6.
        if (videoPlayer.isMuted()) {
            playbackState = 6;
        }
        // If the active view is not playing or the state is below 3, readiness is announced now or
        // checked again after a post; otherwise focus is reset, which re-attaches through
        // onPlayerAttached(null).
        if (!isActiveViewReady() || playbackState < 3) {
            if (hasActiveView()) {
                if (isReady2()) {
                    if (listener != null) {
                        listener.onReady(this);
                    }
                } else {
                    ViewUtils.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (listener != null && hasActiveView()) {
                                MediaSource2 current = listener.getCurrentSource();
                                // The deferred call proceeds only while the listener has no
                                // current source or this controller is it.
                                if (current == null || current == VideoPlaybackController.this) {
                                    onPlayerPaused(videoPlayer);
                                }
                            }
                        }
                    });
                }
            }
        } else {
            resetFocus();
        }
    }

    @Override
    public final void onPlayerPaused(@NonNull BasePlayer videoPlayer) {
        if (player == videoPlayer) {
            VideoPlayer videoPlayer2 = findActiveView();
            if (videoPlayer2 != null) {
                videoPlayer2.hideControls();
            }
        }
    }

    @Override
    public final void onPlayerStart(final BasePlayer videoPlayer, int videoResult) {
        // The loading error path in startLoading calls this with null, which passes this check
        // only while no player is bound.
        if (player != videoPlayer) {
            return;
        }
        if (listener != null) {
            listener.onError(this);
        }
        // The last second reported to the tracker is saved as a position before release, e.g.
        // second 42 becomes 42000.
        if (pendingSeekSec > 0) {
            reportProgress(video, pendingSeekSec * 1000L);
        }
        // release resets the state to 0, and this then sets 1, which isSeekable reports and which
        // lets beginLoad run again.
        release();
        playbackState = 1;
        if (hasActiveView()) {
            dispatchViewState(videoResult);
        }
    }

    @Override
    public final void onBufferingUpdate(@NonNull BasePlayer videoPlayer, int bufferPercent) {
        // Buffering updates are kept only for videos that are neither previews nor live and that
        // have an active view; otherwise the stored value stays as it was.
        if (player == videoPlayer && !video.isPreview() && !video.isLive()) {
            VideoPlayer videoPlayer2 = findActiveView();
            if (videoPlayer2 != null) {
                this.bufferPercent = bufferPercent;
                videoPlayer2.setVolume(bufferPercent);
            }
        }
    }

    @Override
    public final void onPlayerSizeUpdate(@NonNull BasePlayer videoPlayer, int width, int height) { }

    @Override
    public final void onPlayerRestarted(BasePlayer videoPlayer, int stage) {
        // Only stage 0 of the bound player counts as a restart.
        if (player == videoPlayer && stage == 0) {
            if (tracker != null) {
                tracker.trackRestart();
            }
        }
    }

    @Override
    public final void onPlayerRecovered(@NonNull BasePlayer videoPlayer) {
        if (player == videoPlayer) {
            VideoPlayer videoPlayer2 = findActiveView();
            if (videoPlayer2 != null) {
                videoPlayer2.showControls();
            }
        }
    }

    @Override
    public final void onPlayerSwitch(VideoPlayer videoPlayer) {
        // The chosen view becomes the focus before either branch, so later lookups use it even
        // when a listener handles the selection.
        focusedView = new WeakReference<>(videoPlayer);

        // Without a listener the controller plays directly when ready and starts loading
        // otherwise; with one, it only reports the selection.
        if (listener == null) {
            if (isReady2()) {
                onPlayerAttached(videoPlayer);
            } else {
                startLoading();
            }
        } else {
            listener.onViewSelected(this, videoPlayer);
        }
    }

    @Override
    public final void onPlayerAttached(@Nullable VideoPlayer videoPlayer) {
        // Runs before the blocking check, so even a blocked listener leaves the controller marked
        // as in the background and, on a change, mutes the active view.
        setInBackground(true);
        if (listener != null && listener.isPlaybackBlocked()) {
            return;
        }
        final BasePlayer videoPlayer2 = player;
        // Playback starts only when not manually paused and when the state is at least 3 with a
        // bound player.
        if ((!manualPaused) && isReady2()) {
            if (videoPlayer2 == null) {
                return;
            }
            playbackState = 5;
            if (videoPlayer != null) {
                focusedView = new WeakReference<>(videoPlayer);
            }
            VideoPlayer videoPlayer3 = findActiveView();
            attachPlayerToView(videoPlayer3, videoPlayer2);
            // A fullscreen or missing active view gets volume 0, with 0.01 set first on API 26 and
            // up; any other view gets full volume.
            if (!isActiveViewInline()) {
                videoPlayer2.setVolume(1.0f);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    videoPlayer2.setVolume(0.01f);
                }
                videoPlayer2.setVolume(0.0f);
            }
            videoPlayer2.prepareWithFlags(false, false);
            scheduleViewResume(videoPlayer3);
        }
    }

    @Override
    public final void setFitType(VideoResizer.VideoFitType fitType) {
        this.fitType = fitType;
    }

    @Override
    public final void setListener(MediaSource2.MediaSourceCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void removeListener(MediaSource2.MediaSourceCallback callback) {
        // Only the same callback is removed, so a late removal by a replaced listener leaves its
        // successor in place.
        if (listener == callback) {
            listener = null;
        }
    }

    @Override
    public final void onPlayerDetached(@NonNull VideoPlayer videoPlayer) {
        releaseView(videoPlayer);
    }

    private void beginLoad(boolean autoPlay) {
        // A pending lookup or a state above 1 makes this a no-op, so only states 0 and 1 start a
        // load.
        if ((loadingDisposable != null) && !loadingDisposable.isDisposed()) {
            return;
        }
        if (playbackState > 1) {
            return;
        }
        this.autoPlay = autoPlay;
        if (tracker != null) {
            tracker.setAutoPlay(autoPlay);
        }
        // Moving to state 2 before startLoading makes any further beginLoad call a no-op until the
        // state drops back.
        playbackState = 2;
        startLoading();
    }

    private static void clearWatchProgress(VideoFile videoFile) {
        WatchProgressStore.getInstance().clearPosition(videoFile.ownerId, videoFile.videoId);
    }

    private void reportPlaybackSecond(final int second) {
        // Each distinct second is sent once: progress 31200 and then 31900 both give 31, so the
        // second call is skipped.
        if (tracker != null && pendingSeekSec != second) {
            pendingSeekSec = second;
            tracker.trackProgress(second, cacheSlot);
        }
    }

    private void scheduleViewResume(final VideoPlayer videoPlayer) {
        BasePlayer videoPlayer3 = player;
        // Controls reappear 100 ms later only if the player is playing now; a null view is
        // tolerated.
        if (videoPlayer3 != null && videoPlayer3.isPlaying()) {
            ViewUtils.post(new Runnable() {
                @Override
                public final void run() {
                    if (videoPlayer != null) {
                        videoPlayer.showControls();
                    }
                }
            }, 100L);
        }
    }

    private void refreshVideoInfo(final boolean currFullscreen) {
        final long millis = SystemClock.elapsedRealtime();
        // Unless forced, a refresh is skipped when elapsedRealtime is less than 30000 past the
        // video's update time, e.g. now 50000 with update time 40000.
        if (((millis - video.getUpdateTime()) < 30000L) && !currFullscreen) {
            return;
        }
        // Videos without an owner or id cannot be fetched, and only one request runs at a time.
        if ((video.ownerId == 0) || (video.videoId == 0)) {
            return;
        }
        if (videoInfoRequest != null) {
            return;
        }
        videoInfoRequest = GetVideoById.factory
            .getVideo(video.ownerId, video.videoId, video.accessKey)
            .observe()
            .subscribeWith(new ObserverAdapter<VideoFile>() {
                @Override
                public final void onNext(VideoFile videoFile) {
                    // An empty result keeps the current video; either way the request field is
                    // cleared so later refreshes can run.
                    if (!videoFile.isEmpty()) {
                        VideoPlaybackController.this.video = videoFile;
                        VideoPlayer videoPlayer2 = VideoPlaybackController.this.findActiveView();
                        if (videoPlayer2 != null) {
                            videoPlayer2.onVideoChanged(videoFile);
                        }
                        // A forced refresh comes from startLoading, so loading resumes with the
                        // fresh metadata.
                        if (currFullscreen) {
                            VideoPlaybackController.this.startLoading();
                        }
                    }
                    VideoPlaybackController.this.videoInfoRequest = null;
                }

                @Override
                public final void onError(Throwable error) {
                    super.onError(error);
                    VideoPlaybackController.this.videoInfoRequest = null;
                }
            });
    }

    private void dispatchViewState(int state) {
        // A resource of 0 means no message, so nothing is shown; otherwise only views with
        // isAdPlaying show it.
        int errorRes = VideoUtils.getErrorMessageRes(state);
        if (errorRes != 0) {
            for (WeakReference<VideoPlayer> videoPlayerRef : attachedViews) {
                VideoPlayer videoPlayer = videoPlayerRef.get();
                if (videoPlayer != null) {
                    if (videoPlayer.isAdPlaying()) {
                        videoPlayer.showError(errorRes);
                    }
                }
            }
        }
    }

    public final void releaseView(@NonNull VideoPlayer videoPlayer) {
        // Focus is dropped only if it points at this view; the view is then bound to this
        // controller and removed from the list.
        if (focusedView.get() == videoPlayer) {
            focusedView.clear();
        }
        videoPlayer.bindItem(this);
        detachView(videoPlayer);
    }

    private void attachPlayerToView(final VideoPlayer videoPlayer, final BasePlayer videoPlayer2) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // On the UI thread the target view gets the video size, if known, and is paused;
                // every other view with isAdPlaying is unmuted and stopped; and a progress event
                // is replayed at once so the view shows the current position.
                if (videoPlayer != null) {
                    BasePlayer.Dimensions dimensions = videoPlayer2.getVideoSize();
                    if (!dimensions.isEmpty()) {
                        videoPlayer.setProgress(dimensions.width, dimensions.height);
                    }
                    videoPlayer.pause();
                }
                for (WeakReference<VideoPlayer> videoPlayerRef : attachedViews) {
                    VideoPlayer videoPlayer2 = videoPlayerRef.get();
                    if (videoPlayer2 != null && videoPlayer2 != videoPlayer) {
                        if (videoPlayer2.isAdPlaying()) {
                            videoPlayer2.setMuted(false);
                            videoPlayer2.stop();
                        }
                    }
                }
                onPlayerProgress(videoPlayer2, videoPlayer2.getCurrentPosition());
            }
        });
    }

    private void seekPlayer(BasePlayer videoPlayer, int pos, boolean playIfPaused) {
        // A user seek is announced to the player's controller before seeking.
        if (playIfPaused) {
            videoPlayer.getController().notifyManualSeek();
        }
        videoPlayer.seekTo(pos);
        // Seeking in state 6 moves the state to 5 and pauses the active view.
        if (isLive()) {
            playbackState = 5;
            VideoPlayer videoPlayer2 = findActiveView();
            if (videoPlayer2 != null) {
                videoPlayer2.pause();
            }
        }
    }

    private void reportProgress(VideoFile videoFile, long startPosMs) {
        // Nothing is saved when stats are off, the video lacks an owner or id, or the position is
        // 0 or less.
        if (statsEnabled && (videoFile.ownerId != 0) && (videoFile.videoId != 0) && (startPosMs > 0L)) {
            // Videos with a duration under 90 and a fullscreen or missing active view are saved
            // only while that view is playing, e.g. duration 60 with no view skips the save.
            if ((videoFile.duration < 90) && isActiveViewInline()) {
                if (!isActiveViewReady()) {
                    return;
                }
            }
            WatchProgressStore.getInstance().savePosition(videoFile.ownerId, videoFile.videoId, startPosMs);
        }
    }

    private long getStartPosition(VideoFile videoFile) {
        // A resume position on the video is used once and then zeroed, so the next start reads the
        // stored progress instead, or 0 when stats are off.
        if (videoFile.resumePosition > 0L) {
            long startPosition = videoFile.resumePosition;
            videoFile.resumePosition = 0L;
            return startPosition;
        }
        if (statsEnabled) {
            return WatchProgressStore.getInstance().getPosition(videoFile.ownerId, videoFile.videoId);
        }
        return 0L;
    }

    private void startLoading() {
        // Streams skip the background lookup: autoplay plays the raw url with slot -2; otherwise a
        // quality is chosen and its URL, or the raw url if there is none, is played.
        if (video.isStream()) {
            if (autoPlay) {
                cacheSlot = -2;
                String url = video.url;
                playUrl(url, getStartPosition(video));
                return;
            }
            cacheSlot = TimeFormatter.selectQuality(video, isFirstStart, ConnectionUtils.getConnectionType(false));
            String videoUrl = TimeFormatter.getUrl(video, cacheSlot);
            if (videoUrl == null) {
                videoUrl = video.url;
            }
            playUrl(videoUrl, getStartPosition(video));
            return;
        }
        // Stale metadata triggers a forced refresh, whose result calls startLoading again.
        if (video.needsUpdate()) {
            refreshVideoInfo(true);
            return;
        }
        // The quality choice runs on the io scheduler and playUrl on the main thread; the
        // Disposable lets release cancel the lookup and makes beginLoad ignore calls while it is
        // pending.
        loadingDisposable = io.reactivex.Observable.fromCallable(new Callable<String>() {
            @Override
            public final String call() throws Exception {
                // Views are prepared on the UI thread when the controller is marked as in the
                // background.
                if (isBuffering()) {
                    ViewUtils.post(new PrepareViewsRunnable(VideoPlaybackController.this));
                }
                if (video.isStream()) {
                    return video.url;
                }
                cacheSlot = TimeFormatter.selectQuality(video, isFirstStart, ConnectionUtils.getConnectionType(autoPlay));
                return TimeFormatter.getUrl(video, cacheSlot);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<String>() {
            @Override
            public final void accept(String _videoUrl) throws Exception {
                playUrl(_videoUrl, getStartPosition(video));
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable th) throws Exception {
                L.d(th);
                // Any failure, including a null URL, which RxJava's fromCallable treats as an
                // error, is logged and handed to onPlayerStart as a null player.
                onPlayerStart(null, 0);
            }
        });
    }

    private void playUrl(String url, long pos) {
        // This controller is passed as the callback, together with the slot, sound flag,
        // first-start flag, autoplay, referrer and start position.
        PlayerRegistry.load(VideoUtils.toPlayerModel(video), url, cacheSlot, video.soundEnabled, isFirstStart.get(), autoPlay, referrer, pos, this);
    }

    @Override
    public final void selectCacheSlot(int slot) {
        cacheSlot = slot;
        final BasePlayer videoPlayer = player;
        if (videoPlayer != null) {
            // Streams only get the slot as a resize mode; other videos are reset and reloaded from
            // the current position, e.g. at 42000 the new source starts at 42000.
            if (video.isStream()) {
                videoPlayer.setResizeMode(slot);
            } else {
                int position = videoPlayer.getCurrentPosition();
                videoPlayer.reset();
                videoPlayer.setDataSource(TimeFormatter.getUrl(video, slot),
                        slot, canUseInlinePlayer(), isFirstStart.get(),
                        autoPlay, position);
            }
        }
        // The view state follows the video flags in order: restricted, then live, then status 4;
        // other videos show nothing.
        if (video.isRestricted()) {
            dispatchViewState(7);
        } else if (video.isLive()) {
            dispatchViewState(5);
        } else if (video.status == 4) {
            dispatchViewState(2);
        }
    }
}
