/*
 * Plays a video URL through ExoPlayer into the texture surface managed by VideoTextureRenderer,
 * using an HLS source when resizeMode is -2 and a progressive extractor source otherwise.
 * setDataSource records statistics and builds the source, then preparePlayer posts work to the
 * PlayerRegistry thread; that work creates the ExoPlayerWrapper only once, attaches the analytics
 * listener and subtitle output, and hands the wrapper to the PlayerHandler. Seek, track selection,
 * prepare and detach go through that handler, while volume, speed and repeat mode are applied to
 * the player directly. Getters read the volatile player field and return defaults while it is
 * still null. ExoAnalyticsListener passes format changes to the track selection and statistics,
 * and reports first frames, size changes and strict-format failures to the event dispatcher.
 */
package com.vk.media.player.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.vk.analytics.eventtracking.Event;
import com.vk.analytics.eventtracking.VkTracker;
import com.vk.media.player.PlayerEvents;
import com.vk.media.player.PlayerHandler;
import com.vk.media.player.PlayerRegistry;
import com.vk.media.player.exo.CdnDataSourceFactory;
import com.vk.media.player.exo.ExoPlayerWrapper;
import com.vk.media.player.exo.PlayerAnalyticsListener;
import com.vk.media.player.exo.PlayerFlags;
import com.vk.media.player.exo.ResolutionTrackSelection;
import com.vk.pool.ConnectionUtils;
import com.renrero.next.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Player for HLS and progressive media.
 */
public final class ExoVideoPlayer extends VideoTextureRenderer implements TextOutput {

    /**
     * Static, so every instance shares one bandwidth estimate; the CDN factory, the data source
     * factory and the track selection factory all read it.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private static final ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
    /**
     * Subtracting the first value from the second puts larger values first, e.g. 1080 sorts before
     * 720.
     */
    private static final Comparator<Integer> descendingOrder = (o1, o2) -> o2 - o1;

    /**
     * All handler commands run on the registry's shared handler thread, one after another.
     */
    private final PlayerHandler handler = new PlayerHandler(PlayerRegistry.getInstance().getHandlerThread().getLooper());

    /**
     * Volatile because the posted prepare task assigns it on the registry thread while other
     * threads read it; it stays null until that task has run.
     */
    private volatile @Nullable
    ExoPlayerWrapper player;
    /**
     * Set as soon as a prepare is posted, so onSurfaceTextureAvailable does not post a second one
     * while the player is still null.
     */
    private volatile boolean preparePosted;
    private MediaSource mediaSource;
    private TextOutput textOutput;
    private int resizeMode;

    /**
     * Used as the upstream factory of dataSourceFactory, so every load from either media source
     * type goes through it.
     */
    private CdnDataSourceFactory cdnDataSourceFactory = new CdnDataSourceFactory(bandwidthMeter);

    /**
     * context is inherited; field initializers run after the super constructor returns, so it is
     * already set here.
     */
    private final DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(context, bandwidthMeter, cdnDataSourceFactory);
    /**
     * getTrack on this factory can return null, so every caller below checks it before use.
     */
    private final ResolutionTrackSelection.Factory trackManager = new ResolutionTrackSelection.Factory(this, bandwidthMeter);
    private final ExoAnalyticsListener eventListener = new ExoAnalyticsListener();
    private final ConnectionUtils statsTracker = new ConnectionUtils();

    /**
     * Kept so that a prepare posted later from the surface callback uses the same loop setting.
     */
    private int repeatMode = Player.REPEAT_MODE_OFF;
    /**
     * Gates isPaused and is cleared by detachPlayer, so a player that has not shown a frame since
     * its last detach never reports itself as paused.
     */
    private boolean firstFrameRendered;

    /**
     * Passes the audioSupport flag up; in VideoTextureRenderer that flag turns off offscreen
     * rendering.
     */
    public ExoVideoPlayer(Context context, VideoInfo videoInfo) {
        super(context, videoInfo, PlayerFlags.PlayerFlagGroup.PlayerFlag.audioSupport);
    }

    /**
     * setVolume and setSpeed use this check to ignore calls while nothing is prepared.
     */
    private boolean isIdle() {
        return player == null || player.getPlaybackState() == Player.STATE_IDLE;
    }

    /**
     * Must run after mediaSource is built. The lambda runs on the registry thread, so the player
     * may still be null when this method returns.
     */
    private void preparePlayer(MediaSource mediaSource, long seek, int repeatMode) {
        preparePosted = true;
        PlayerRegistry.post(() -> {
            statsTracker.beginPrepare();
            if (player == null) {
                int minBufferMs;
                int maxBufferMs;
                // short clips get smaller buffers
                if (mediaInfo != null && mediaInfo.duration > 0 && mediaInfo.duration * 1000L < 50000) {
                    // Short-clip case, taken when duration times 1000 is below 50000, e.g. a
                    // duration of 30 gives 30000. The minimum buffer is max(5000, 3750) = 5000 ms
                    // and the maximum is 7500 ms.
                    minBufferMs = Math.max(5000, 5000 * 3 / 4);
                    maxBufferMs = 5000 * 3 / 2;
                } else {
                    minBufferMs = 15000;
                    maxBufferMs = 50000;
                }
                DefaultTrackSelector trackSelector     = new DefaultTrackSelector(trackManager);
                // Uses 64 KiB allocation segments. Playback starts after 2500 ms are buffered and
                // resumes after a rebuffer once 5000 ms are buffered.
                DefaultLoadControl.Builder loadControl = new DefaultLoadControl.Builder().setAllocator(new DefaultAllocator(true, 64 * 1024)).setBufferDurationsMs(minBufferMs, maxBufferMs, 5000 / 2, 5000);
                ExoPlayerWrapper           player1     = new ExoPlayerWrapper(ExoVideoPlayer.this, statsTracker, mediaSource, trackSelector, loadControl.createDefaultLoadControl(), trackManager);

                player1.addAnalyticsListener(this.eventListener);
                player1.addTextOutput(this);
                // Written to the volatile field only after both listeners are attached, so readers
                // see a fully wired player.
                player = player1;
                handler.setPlayer(player);
            }
            // Repeat mode and seek are applied on every call, including when an existing player is
            // reused.
            player.setRepeatMode(repeatMode);
            if (seek > 0) {
                player.seekTo(seek);
            }
            // resetPosition is true only when seek is 0, so a seek applied just above is kept
            // through prepare.
            if (!player.isLoading()) {
                player.prepare(mediaSource, seek == 0, true);
            }
            statsTracker.endPrepare();
        });
    }

    private void detachPlayer(boolean free) {
        // Passes free as 1 or 0 to the handler thread. Listener removal below happens right away
        // on the calling thread, before the handler processes that command.
        handler.sendCommand(null, free ? 1 : 0, 0, 3);

        if (free && this.player != null) {
            this.player.removeAnalyticsListener(this.eventListener);
            this.player.removeTextOutput(this);
        }

        firstFrameRendered = false;
    }

    @Override
    public void setVolume(float volume) {
        if (player != null && !isIdle()) {
            player.setVolume(volume);
        }
    }

    @Override
    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        ResolutionTrackSelection track = trackManager.getTrack();
        if (track != null) {
            // -2 means automatic selection (override -1). Otherwise the height value is mapped
            // back to its key, e.g. heights {0:1080, 1:720} with resizeMode 720 gives indexOfValue
            // 1, key 1, override 1.
            if (resizeMode == -2) {
                track.setOverrideIndex(-1);
            } else {
                track.setOverrideIndex(track.getHeights().keyAt(track.getHeights().indexOfValue(resizeMode)));
            }
        }
    }

    @Override
    public void seekTo(long pos) {
        // Runs on the handler thread, not on the caller's thread.
        handler.sendCommand(pos, 0, 0, 2);
    }

    @Override
    public void setTextOutput(TextOutput textOutput) {
        this.textOutput = textOutput;
    }

    @Override
    public void addListener(PlayerEvents.Listener listener) {
        super.addListener(listener);
        // Replays the current state so a listener added late still learns it.
        if (player != null) {
            player.dispatchState();
        }
    }

    @Override
    public void setSelectedTrack(@Nullable Integer trackId) {
        super.setSelectedTrack(trackId);
        // The base class records the id first, then the handler applies it to the player.
        handler.sendCommand(trackId, 0, 0, 5);
    }

    @Override
    public void setDataSource(String url, int resizeMode, boolean loop, boolean isLive, boolean preventActiveNetworkInfo, long seekTo) {
        this.resizeMode = resizeMode;

        if (player != null) {
            // Clears the previous playback so the existing wrapper can be reused for the new
            // source.
            player.reset(false);
        }

        String networkInfo = ConnectionUtils.getNetworkType(preventActiveNetworkInfo);

        // When a source already existed, its stop is reported with the old player's duration and
        // position before they are replaced.
        if (mediaSource != null) {
            statsTracker.reportStop(getDuration(), getCurrentPosition());
        }

        eventListener.setDefaultUrl(url);

        // -2 selects HLS and reports 100 as the quality. Progressive sources report resizeMode
        // only when live, otherwise -1.
        if (resizeMode == -2) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
            statsTracker.reportStart(url, 100, networkInfo);
        } else {
            mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).setExtractorsFactory(extractorsFactory).createMediaSource(Uri.parse(url));
            statsTracker.reportStart(url, isLive ? resizeMode : -1, networkInfo);
        }

        // loop maps to REPEAT_MODE_ALL, which preparePlayer applies once the player exists.
        repeatMode = loop ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF;
        preparePlayer(mediaSource, seekTo, repeatMode);
    }

    @Override
    public void setAudioEnabled(boolean enabled) {
        repeatMode = enabled ? Player.REPEAT_MODE_ALL : Player.REPEAT_MODE_OFF;
        if (player != null) {
            player.setRepeatMode(repeatMode);
        }
    }

    @Override
    public void prepareWithFlags(boolean recreate, boolean start) {
        // recreate wins over start, so (true, true) sends the same command as (true, false).
        if (recreate) {
            handler.sendCommand(null, 1, 0, 0);
        } else if (start) {
            handler.sendCommand(null, 0, 1, 0);
        } else {
            handler.sendCommand(null, 0, 0, 0);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (player != null && !isIdle()) {
            // Pitch stays at 1, so only speed changes.
            player.setPlaybackParameters(new PlaybackParameters(speed, 1));
        }
    }

    @Override
    public List<Integer> getAvailableTracks() {
        List<Integer> tracks = new ArrayList<>();

        ResolutionTrackSelection track = trackManager.getTrack();
        if (track != null) {

            SparseIntArray heights = track.getHeights();
            for (int i = 0; i < heights.size(); i++) {
                tracks.add(heights.valueAt(i));
            }

            if (tracks.size() > 1) {
                Collections.sort(tracks, descendingOrder);
                tracks.add(0, -2);
            }
        }

        return tracks;
    }

    @Override
    public boolean isReady() {
        return repeatMode == Player.REPEAT_MODE_ALL;
    }

    @Override
    public void start() {
        super.start();
        // With no player yet, play is queued behind the prepare already posted on the same
        // registry thread.
        if (player != null) {
            player.play();
        } else {
            // The posted prepare builds the player; it plays then unless paused meanwhile.
            PlayerRegistry.post(() -> {
                // isStarted is checked again because a pause may come in before this runs.
                if (player != null && isStarted()) {
                    player.play();
                }
            });
        }
    }

    @Override
    public void prepare() {
        handler.sendCommand(null, 0, 0, 1);
    }

    @Override
    public void stop() {
        // Detaches with free set before the base stop tells the surface holder to drop its render
        // target.
        detachPlayer(true);
        super.stop();
    }

    @Override
    public void reset() {
        // Unlike stop, keeps the analytics listener and text output attached.
        detachPlayer(false);
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Cues are dropped when no text output is set.
        if (textOutput != null) {
            textOutput.onCues(cues);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);

        // Holds the renderer's input texture when offscreen rendering is on. The early return
        // skips setup when the player already has a surface and that texture exists.
        SurfaceTexture fallback = getSurfaceTexture();
        if (player != null && player.hasSurface() && fallback != null) {
            return;
        }
        // Without a renderer, the player draws straight into the view's own surface.
        if (fallback == null) {
            fallback = surface;
        }

        if (fallback != null) {
            L.logDebug("onSurfaceTextureAvailable texture from: " + fallback + " to: " + surface + " p=" + player + " " + width + "x" + height);
            // Covers a source set before any prepare was posted; playback then starts at position
            // 0.
            if (mediaSource != null && player == null && !preparePosted) {
                preparePlayer(mediaSource, 0, repeatMode);
            }
            handler.setSurfaceTexture(fallback);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The handler drops the surface before the base method returns true and the view releases
        // the texture.
        handler.setSurfaceTexture((SurfaceTexture) null);

        return super.onSurfaceTextureDestroyed(surface);
    }

    @Override
    public int getCurrentPosition() {
        return player == null ? 0 : (int) player.getPositionMs();
    }

    @Override
    public int getDuration() {
        return player == null ? 0 : (int) player.getDurationMs();
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public boolean isMuted() {
        return player != null && player.isMuted();
    }

    @Override
    public float getVolume() {
        return player == null ? 0 : player.getVolume();
    }

    @Override
    public boolean isPaused() {
        return firstFrameRendered && player != null && player.isPaused();
    }

    @Override
    public float getSpeed() {
        // A pending speed change wins over the current one, so a speed set just before reads back
        // right away.
        return player == null ? 1.0F : player.getPendingPlaybackParameters() == null ? player.getPlaybackParameters().speed : player.getPendingPlaybackParameters().speed;
    }

    @Override
    public Dimensions getVideoSize() {
        Format vf = player == null ? null : player.getVideoFormat();
        if (vf == null) {
            return new Dimensions();
        } else if (vf.pixelWidthHeightRatio == 1) {
            return new Dimensions(vf.width, vf.height);
        }

        // Anamorphic pixels widen or heighten the frame: ratio 1.5 on 640x480 gives 960x480, and
        // ratio 0.5 gives 640x960.
        final float relativeW = (vf.pixelWidthHeightRatio > 1) ? vf.pixelWidthHeightRatio : 1;
        final float relativeH = (vf.pixelWidthHeightRatio < 1) ? vf.pixelWidthHeightRatio : 1;
        return new Dimensions((int) (vf.width * relativeW), (int) (vf.height / relativeH));
    }

    @Override
    public int getBufferedPercent() {
        return resizeMode;
    }

    private final class ExoAnalyticsListener extends PlayerAnalyticsListener {

        @Override
        public void onDecoderInputFormatChanged(AnalyticsListener.EventTime eventTime, int trackType, Format format) {
            // Keeps the track selection in step with the decoder's current format and reports the
            // new bitrate along with the current position.
            ResolutionTrackSelection r = trackManager.getTrack();
            if (r != null) {
                r.onFormatChanged(format);
            }
            statsTracker.reportBitrate(format.bitrate, getDuration(), getCurrentPosition());
        }

        @Override
        public void onLoadStarted(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
            if (loadEventInfo.dataSpec != null) {
                statsTracker.reportLoadStarted(loadEventInfo.dataSpec.uri);
            }
            // With strict formats on, loading media in a disallowed format stops playback and
            // reports MEDIA_ERROR_UNKNOWN to the listeners.
            if (mediaLoadData.dataType == C.DATA_TYPE_MEDIA && PlayerFlags.PlayerFlagGroup.PlayerFlag.strictFormats && !trackManager.isFormatAllowed(mediaLoadData.trackFormat)) {
                if (player != null) {
                    player.stop();
                }
                eventDispatcher.onError(ExoVideoPlayer.this, MediaPlayer.MEDIA_ERROR_UNKNOWN);
            }
        }

        @Override
        public void onRenderedFirstFrame(AnalyticsListener.EventTime eventTime, Surface surface) {
            // Sets the flag that isPaused depends on. The success event below is logged once per
            // app version.
            firstFrameRendered = true;
            eventDispatcher.onRenderedFirstFrame(ExoVideoPlayer.this);

            VkTracker.INSTANCE.logEvent(new Event.Builder()
                    .setName("PLAYER.SUCCESS")
                    .setLogType(Event.LogType.ONCE_PER_VERSION)
                    .build()
            );
        }

        @Override
        public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            L.logInfo("onVideoSizeChanged " + width + "x" + height);
            eventDispatcher.onVideoSizeChanged(ExoVideoPlayer.this, width, height);
        }
    }
}
