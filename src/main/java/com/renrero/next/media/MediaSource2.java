package com.renrero.next.media;

import android.support.annotation.Nullable;

/**
 * A playable item of a list or screen (a video's playback): its views, its state and the callback
 * of the screen that shows it.
 */
public interface MediaSource2 extends ScreenVisibility {

    void resetFocus();

    void release();

    int getDuration();

    int getPlayerPosition();

    boolean isReady2();

    boolean canUseInlinePlayer();

    boolean isActiveViewReady();

    float getVolume();

    void setVolume(float volume);

    void removeViewsBySession(int sessionId);

    void setInBackground(boolean background);

    void requestLoad(boolean autoPlay);

    /** Plays on the given view, or on the view the source picks when it is null. */
    void onPlayerAttached(@Nullable VideoPlayer player);

    void selectCacheSlot(int slot);

    void setListener(MediaSourceCallback listener);

    /** Whether a list may play it in place. */
    default boolean isPlayable() {
        return canUseInlinePlayer();
    }

    /** Whether it has its view on screen now. */
    default boolean isActive() {
        return isActiveViewReady();
    }

    /** Whether a list may start it by itself. */
    default boolean isAutoPlayable() {
        return true;
    }

    void removeListener(MediaSourceCallback listener);

    /**
     * The screen that plays the source: it picks the view, blocks playback while it may not play,
     * and hears progress, the end and errors.
     */
    interface MediaSourceCallback {

        void onReady(MediaSource2 source);

        void onViewSelected(MediaSource2 source, @Nullable VideoPlayer player);

        void onProgress(int position, int duration);

        void onPlaybackEnd(MediaSource2 source, boolean restarted);

        void onStopped();

        void onError(MediaSource2 source);

        boolean isPlaybackBlocked();

        @Nullable
        MediaSource2 getCurrentSource();
    }
}
