/*
 * Defines the contract for a video player view: playback control, control-overlay visibility,
 * muting, volume, looping and fullscreen state, plus receiving subtitle output through ExoPlayer's
 * TextOutput. The player gets a Callback2 through setCallback or bindItem and uses it to place its
 * VideoTextureView, set the fit type, report attach, detach and switch events, and query playback
 * state such as buffering, seeking, live or error.
 */
package com.renrero.next.media;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.google.android.exoplayer2.text.TextOutput;
import com.vk.dto.common.VideoFile;
import com.vk.media.player.BasePlayer;
import com.vk.media.player.video.VideoResizer;
import com.vk.media.player.video.VideoTextureView;

public interface VideoPlayer extends TextOutput, ScreenVisibility
{
    VideoTracker.PlayerType getPlayerType();

    void setCallback(@NonNull Callback2 callback);

    int getSessionId();

    void setVideoSize(int width, int height);

    boolean isPrepared();

    void prepareVideo();

    void onVideoChanged(VideoFile video);

    void bindItem( @NonNull Callback2 callback);

    void hideControls();

    void play();

    void showError(@StringRes int resId);

    /**
     * The second argument is a percentage; the first is passed as it stands.
     */
    void setProgress(int d, int percent);

    void pause();

    void stop();

    void showControls();

    boolean isPlaying();

    boolean isFullscreen();

    void setLooping(boolean looping);

    void setMuted(boolean muted);

    void setVolume(int volume);

    boolean isAdPlaying();

    /**
     * Supplied by the player's owner; several of its methods report events, and the boolean and
     * int getters report playback state back to the player.
     */
    interface Callback2
    {
        @Nullable
        VideoTracker getVideoTracker();

        /**
         * Paired with setTextureView, so the same view that was set is handed back when it is
         * removed.
         */
        void removeTextureView(@NonNull VideoTextureView textureView);

        void setTextureView(@NonNull VideoTextureView textureView);

        void setFitType(VideoResizer.VideoFitType fitType);

        void onPlayerDetached(@NonNull VideoPlayer player);

        void onPlayerSwitch(VideoPlayer player);

        void onPlayerAttached(VideoPlayer player);

        boolean canSeek();

        void onResume();

        void onPlay();

        void onPause();

        boolean isReady();

        void onRelease();

        boolean isSeeking();

        boolean isLoading();

        boolean isBuffering();

        boolean isLive();

        boolean isSeekable();

        /**
         * Nullable, so callers must handle the case where no player details are present.
         */
        @Nullable
        BasePlayer getMediaInfo();

        boolean isMuted();

        boolean canPause();

        boolean isError();

        void setMuted(boolean muted);

        void setFullscreen(boolean fullscreen);

        void onBuffering(int percent);

        int getBufferPercent();

        void onCompletion();

        void onRetry();
    }
}
