package com.vk.media.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.vk.core.util.AppContextHolder;
import com.vk.media.player.video.ExoVideoPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * The video players' shared thread, on which their commands run, the listener of their media
 * loads that the app sets at init, and the players themselves: one per video, loaded for the
 * playback that asks and handed back to it until released. Their events reach the playback's
 * listener on the main thread.
 */
public final class PlayerRegistry {

    private static final PlayerRegistry instance = new PlayerRegistry();

    private HandlerThread handlerThread;
    private Handler handler;
    private volatile PlaybackController.PlayerEventListener eventListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<BasePlayer.VideoInfo, Loaded> players = new HashMap<>();

    private PlayerRegistry() {
    }

    /** A playback's side of its player: what the player did, as the playback needs to hear it. */
    public interface VideoPlayerListener {
        /** The player has the video's first data and size. */
        void onPlayerInitialized(BasePlayer player, int width, int height);

        /** Sent each second while the player plays. */
        void onPlayerProgress(BasePlayer player, int position);

        void onPlayerReady(BasePlayer player);

        void onPlayerCompleted(BasePlayer player);

        /** The registry let the player go; its playback releases it. */
        void onPlayerReleased(BasePlayer player);

        /** The player made for (or kept for) this playback. */
        void onPlayerBound(BasePlayer player);

        void onPlayerPaused(BasePlayer player);

        /** The player could not start: error is a type that VideoUtils.getErrorMessageRes reads. */
        void onPlayerStart(BasePlayer player, int error);

        void onBufferingUpdate(BasePlayer player, int percent);

        void onPlayerSizeUpdate(BasePlayer player, int width, int height);

        void onPlayerRestarted(BasePlayer player, int stage);

        /** The player plays again after it had stalled. */
        void onPlayerRecovered(BasePlayer player);
    }

    private final class Loaded implements PlayerEvents.Listener, Runnable {
        final BasePlayer player;
        final VideoPlayerListener listener;
        boolean initialized;
        boolean buffering;

        Loaded(BasePlayer player, VideoPlayerListener listener) {
            this.player = player;
            this.listener = listener;
        }

        @Override
        public void onPlayerStateChanged(BasePlayer p, boolean playWhenReady, int state) {
            mainHandler.post(() -> {
                if (state == Player.STATE_READY) {
                    if (!initialized) {
                        initialized = true;
                        BasePlayer.Dimensions size = p.getVideoSize();
                        listener.onPlayerInitialized(p, size.width, size.height);
                        mainHandler.post(this);
                    } else if (buffering) {
                        listener.onPlayerRecovered(p);
                    }
                    buffering = false;
                    listener.onPlayerReady(p);
                } else if (state == Player.STATE_BUFFERING) {
                    buffering = true;
                    listener.onBufferingUpdate(p, p.getBufferedPercent());
                } else if (state == Player.STATE_ENDED) {
                    listener.onPlayerCompleted(p);
                }
            });
        }

        @Override
        public void onRenderedFirstFrame(BasePlayer p) {
        }

        @Override
        public void onVideoSizeChanged(BasePlayer p, int width, int height) {
            mainHandler.post(() -> listener.onPlayerSizeUpdate(p, width, height));
        }

        @Override
        public void onError(BasePlayer p, int what) {
            // An I/O failure is the network's (-1); anything else could not be decoded (1).
            int error = what == MediaPlayer.MEDIA_ERROR_IO || what == MediaPlayer.MEDIA_ERROR_TIMED_OUT ? -1 : 1;
            mainHandler.post(() -> listener.onPlayerStart(p, error));
        }

        /** The progress tick. */
        @Override
        public void run() {
            if (players.get(player.getMediaInfo()) != this) {
                return;
            }
            if (player.isPlaying()) {
                listener.onPlayerProgress(player, player.getCurrentPosition());
            }
            mainHandler.postDelayed(this, 1000L);
        }
    }

    /**
     * Loads the video's address into its player, made now unless this video has one, and binds
     * the player to the listener. Call on the main thread.
     */
    public static void load(BasePlayer.VideoInfo info, String url, int slot, boolean soundEnabled, boolean firstStart,
                            boolean autoPlay, String referrer, long position, VideoPlayerListener listener) {
        Loaded loaded = instance.players.get(info);
        if (loaded == null || loaded.listener != listener) {
            if (loaded != null) {
                release(info);
            }
            ExoVideoPlayer player = new ExoVideoPlayer(AppContextHolder.context, info);
            loaded = instance.new Loaded(player, listener);
            player.addListener(loaded);
            instance.players.put(info, loaded);
            player.setDataSource(url, slot, soundEnabled, firstStart, autoPlay, position);
        }
        listener.onPlayerBound(loaded.player);
    }

    /** Lets the video's player go: its listener hears onPlayerReleased and releases it. */
    public static void release(BasePlayer.VideoInfo info) {
        Loaded loaded = instance.players.remove(info);
        if (loaded != null) {
            loaded.player.removeListener(loaded);
            instance.mainHandler.removeCallbacks(loaded);
            loaded.listener.onPlayerReleased(loaded.player);
        }
    }

    public static PlayerRegistry getInstance() {
        return instance;
    }

    public void init(PlaybackController.PlayerEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public PlaybackController.PlayerEventListener getEventListener() {
        return eventListener;
    }

    /** Started on first use. */
    public synchronized HandlerThread getHandlerThread() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("PlayerRegistry");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handlerThread;
    }

    /** Runs the task on the players' thread. */
    public static void post(Runnable task) {
        instance.getHandlerThread();
        instance.handler.post(task);
    }
}
