/*
 * Wraps an ExoPlayer instance behind MediaPlayerHelperI, turning play/pause/seek calls into player
 * operations and player events into listener callbacks. play() releases any previous player,
 * builds a fresh one through ensurePlayer, picks an HLS or progressive media source from the url
 * and prepares it with PLAYING as the wanted state. Sound starts only when the player first
 * reports STATE_READY, which sets prepared and reports onPrepared. The state field holds the
 * wanted state and drives the foreground notifier, while prepared gates every call that touches
 * position, duration or playWhenReady. While playing, a ticker reports progress and buffering
 * every 500 ms.
 */
package com.renrero.next.audio.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.vk.analytics.eventtracking.VkTracker;
import com.vk.core.network.Network;
import com.vk.core.util.AppContextHolder;
import com.vk.media.player.ExtendedRenderersFactory;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.exo.AudioDataSourceFactory;
import com.renrero.next.audio.player.exo.UserAgentDataSourceFactory;
import com.renrero.next.audio.utils.ForegroundNotifier;
import com.renrero.next.audio.utils.RepeatingTimer;
import com.renrero.next.utils.L;

import okhttp3.Call;

@SuppressWarnings("unchecked")
final class ExoMediaPlayerHelper implements MediaPlayerHelperI {

    /**
     * One bandwidth meter is shared by both data source factories and the adaptive track selection
     * factory, so throughput measured on any load feeds the adaptive track choice.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final DataSource.Factory okHttpDataSourceFactory;
    private static final DataSource.Factory dataSourceFactory;
    private static final ExtractorsFactory extractorsFactory;
    /**
     * Each request is created on the client that Network.getClient() returns at the moment of the
     * call, not on a client captured once.
     */
    private static Call.Factory callFactory = request -> Network.getClient().newCall(request);
    private static final TrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);

    static {
        // Progressive files go through AudioDataSourceFactory wrapping a user-agent OkHttp
        // factory, while HLS streams (see play) use the plain OkHttp factory; both send the same
        // user agent.
        dataSourceFactory = new AudioDataSourceFactory(AppContextHolder.context, BANDWIDTH_METER,
                new UserAgentDataSourceFactory(callFactory, Network.getInstance().getUserAgent().getValue(), BANDWIDTH_METER));
        okHttpDataSourceFactory = new OkHttpDataSourceFactory(callFactory, Network.getInstance().getUserAgent().getValue(), BANDWIDTH_METER);
        extractorsFactory = new DefaultExtractorsFactory();
    }

    private final MediaPlayerHelperI.MediaPlayerHelperListener listener;
    private final int playerType;
    private final ForegroundNotifier notifier;

    private SimpleExoPlayer player;
    @NonNull
    private PlayerState state = PlayerState.IDLE;
    /**
     * Kept across player rebuilds so ensurePlayer can apply the last speed given to setSpeed to
     * each new player.
     */
    private float playbackSpeed = 1.0f;
    /**
     * True from the first STATE_READY after play until stop; seekTo, getDuration, getPosition,
     * pause and resume touch the player only while it is set.
     */
    private boolean prepared;
    /**
     * Id of the most recently built player; it keeps its old value after stop until ensurePlayer
     * builds the next one.
     */
    private int audioSessionId;
    private RepeatingTimer progressTimer;
    private Context context;
    /**
     * Stored by play and handed back by getLoadCallback; this class never invokes it.
     */
    private MediaPlayerHelperI.PlayerCallback loadCallback;

    ExoMediaPlayerHelper(Context context, int playerType, MediaPlayerHelperI.MediaPlayerHelperListener listener) {
        this.context = context;
        this.playerType = playerType;
        this.listener = listener;
        notifier = new ForegroundNotifier(context, MediaPlayerHelperI.class.getName());

        // Starts in STOPPED, which also stops the notifier, and builds a player right away so
        // getAudioSessionId has an id before the first play.
        updateState(PlayerState.STOPPED);
        ensurePlayer();
    }

    /**
     * The foreground notifier runs only while the state is PLAYING; every other state stops it.
     */
    private void updateState(@NonNull PlayerState state) {
        this.state = state;
        if (this.state == PlayerState.PLAYING) {
            notifier.start();
        } else {
            notifier.stop();
        }
    }

    /**
     * Builds a player only when none exists, so repeated calls do nothing until stop() releases
     * it.
     */
    private void ensurePlayer() {
        if (player == null) {
            DefaultTrackSelector defaultTrackSelector = new DefaultTrackSelector(trackSelectionFactory);
            // The allocator hands out 1048576-byte (1 MiB) segments and trims its pool on reset.
            DefaultAllocator allocator = new DefaultAllocator(true, 1048576);
            // Buffering aims for at least 480000 ms (8 min) and at most 600000 ms (10 min) of
            // audio, and playback may begin once 2500 ms are buffered, so long stretches of a
            // track are fetched ahead.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(allocator)
                    .setBufferDurationsMs(8 * 60 * 1000, 10 * 60 * 1000, 2500,
                            DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                    .createDefaultLoadControl();

            player = ExoPlayerFactory.newSimpleInstance(new ExtendedRenderersFactory(context),
                    defaultTrackSelector, loadControl);
            // Pitch stays at 1 whatever the speed.
            player.setPlaybackParameters(new PlaybackParameters(playbackSpeed, 1.f));
            player.addListener(new Player.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Events that arrive after stop() released and cleared the player are dropped.
                    if (player == null) {
                        return;
                    }

                    // At the end of a track the player is released before onCompletion, so the
                    // listener already sees the STOPPED state when it reacts.
                    if (playbackState == Player.STATE_ENDED) {
                        reset();
                        listener.onCompletion(ExoMediaPlayerHelper.this);
                    }

                    // Only the first READY after play counts; later READY transitions, such as
                    // after a seek or rebuffer, do not repeat onPrepared. If pause() came before
                    // this point the state is PAUSED, so the player stays halted but onPrepared
                    // still fires with the duration.
                    if (playbackState == Player.STATE_READY && !prepared) {
                        prepared = true;
                        if (state == PlayerState.PLAYING) {
                            player.setPlayWhenReady(true);
                            startProgressTimer();
                        }

                        listener.onPrepared(ExoMediaPlayerHelper.this, (int) player.getDuration());
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {

                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Any error releases the player and ends with onError(unknown); source errors
                    // are also sent to the analytics tracker first.
                    reset();

                    if (error.type != ExoPlaybackException.TYPE_SOURCE) {
                        listener.onError(ExoMediaPlayerHelper.this, MediaPlayerHelperI.MediaPlayerHelperListener.ErrorType.unknown);
                        return;
                    }

                    try {
                        Exception ex = null;
                        if (error.getSourceException() != null) {
                            ex = error.getSourceException();
                        }

                        if (error.type == ExoPlaybackException.TYPE_UNEXPECTED && error.getUnexpectedException() != null) {
                            ex = error.getUnexpectedException();
                        }

                        if (ex != null) {
                            // An unrecognised format gets its uri appended to the message, wrapped
                            // around the original exception, so the logged report shows which
                            // address failed.
                            if (ex instanceof UnrecognizedInputFormatException) {
                                Uri uri = ((UnrecognizedInputFormatException) ex).uri;
                                ex = new Exception(ex.getMessage() + "|uri=" + uri, ex);
                            }

                            VkTracker.INSTANCE.logException(ex);
                        }
                    } catch (Exception e) {
                        // A failure while building or sending the report is only logged, so
                        // onError below is still reached.
                        L.d(e);
                    }

                    listener.onError(ExoMediaPlayerHelper.this, MediaPlayerHelperI.MediaPlayerHelperListener.ErrorType.unknown);
                }

                @Override
                public void onPositionDiscontinuity(int reason) {

                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

                }

                @Override
                public void onSeekProcessed() {

                }
            });

            // Read once per built player; getAudioSessionId returns this value.
            audioSessionId = player.getAudioSessionId();
        }

    }

    private void startProgressTimer() {
        // A ticker already running is kept, so callers may start it repeatedly without stacking
        // timers.
        if (progressTimer == null) {
            progressTimer = new RepeatingTimer(new ProgressTicker(), 500L);
            progressTimer.start(0L);
        }

    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

    }

    /**
     * Releases the player and clears prepared, so the next play must build and prepare a new
     * player before anything is heard.
     */
    @Override
    public void stop() {
        updateState(PlayerState.STOPPED);
        notifier.stop();

        if (player != null) {
            player.release();
            player = null;
        }

        prepared = false;
        stopProgressTimer();
    }

    @Override
    public boolean isCasting() {
        return false;
    }

    /**
     * Same as stop; it is also what the end-of-track and error handlers call.
     */
    @Override
    public void reset() {
        stop();
    }

    @Override
    @NonNull
    public PlayerState getState() {
        return state;
    }

    @Override
    public int getPlayerType() {
        return playerType;
    }

    @Override
    public void setVolume(float volume) {
        if (player == null) {
            return;
        }

        player.setVolume(volume);
    }

    @Override
    public void play(@Nullable MusicTrack track, String url, @Nullable PlayerCallback callback) {
        loadCallback = callback;

        stop();
        ensurePlayer();

        // A url containing ".m3u8" counts as HLS, and its "url" query parameter, not the url
        // itself, is the playlist address handed to the HLS source. Anything else is loaded as a
        // progressive file through the extractors.
        Uri uri = Uri.parse(url);

        //noinspection ConstantConditions
        boolean isStream = (url != null && url.contains(".m3u8"));
        BaseMediaSource source;
        if (isStream) {
            String mp3Url = uri.getQueryParameter("url");
            source = new HlsMediaSource.Factory(okHttpDataSourceFactory)
                    .createMediaSource(Uri.parse(mp3Url));
        } else {
            source = new ExtractorMediaSource.Factory(dataSourceFactory)
                    .setExtractorsFactory(extractorsFactory)
                    .createMediaSource(uri);
        }

        // Preparing does not start sound: playWhenReady is false on a new player, and the READY
        // handler turns it on only if the state is still PLAYING.
        player.prepare(source);

        updateState(PlayerState.PLAYING);
    }

    @Override
    public boolean seekTo(final int msec) {
        // Before the first READY a seek is refused and false returned; otherwise the ticker is
        // stopped and restarted around the seek.
        if (prepared) {
            stopProgressTimer();
            player.seekTo(msec);
            startProgressTimer();
            return true;
        }

        return false;
    }

    @Override
    public void setSpeed(final float speed) {
        final SimpleExoPlayer player = this.player;
        // Speed is stored even with no player, so the next player built gets it.
        this.playbackSpeed = speed;

        if (player != null) {
            player.setPlaybackParameters(new PlaybackParameters(playbackSpeed, 1.f));
        }
    }

    @Override
    public PlayerCallback getLoadCallback() {
        return loadCallback;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public boolean resume() {
        // Only a PAUSED helper resumes; while still preparing only the state changes, and the
        // READY handler then starts playback.
        if (state == PlayerState.PAUSED) {
            updateState(PlayerState.PLAYING);

            if (prepared) {
                player.setPlayWhenReady(true);
                startProgressTimer();
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean pause() {
        // Only a PLAYING helper pauses; before READY only the state changes, which keeps the READY
        // handler from starting playback.
        if (state == PlayerState.PLAYING) {
            updateState(PlayerState.PAUSED);

            if (prepared) {
                player.setPlayWhenReady(false);
            }

            stopProgressTimer();
            return true;
        }

        return false;
    }

    @Override
    public long getDuration() {
        // 0 until prepared, otherwise the player's duration in milliseconds.
        if (prepared) {
            return player.getDuration();
        }

        return 0;
    }

    @Override
    public long getPosition() {
        if (prepared) {
            return player.getCurrentPosition();
        }

        return 0;
    }

    @Override
    public int getAudioSessionId() {
        // A zero id triggers ensurePlayer, which builds a player and records its id only if no
        // player exists.
        if (audioSessionId == 0) {
            ensurePlayer();
        }

        return audioSessionId;
    }

    /**
     * Runs on each 500 ms tick while the timer lives; position and buffered percentage are
     * reported only when the player is ready and set to play, so paused or stalled playback sends
     * nothing.
     */
    private final class ProgressTicker implements Runnable {
        private ProgressTicker() {
        }

        @Override
        public final void run() {
            if (player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady()) {
                listener.onProgress(ExoMediaPlayerHelper.this, (int) player.getCurrentPosition());
                listener.onBufferingUpdate(ExoMediaPlayerHelper.this, player.getBufferedPercentage());
            }
        }
    }
}
