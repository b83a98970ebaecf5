package com.vk.music.playback;

import android.support.annotation.NonNull;

import com.renrero.next.audio.player.MediaPlayerHelperI;

/**
 * Sink for music playback and subscription popup analytics. Implementations receive parameter
 * objects that are already assembled, and each one decides which fields to send. A method may
 * record nothing at all, so callers should not expect every call to produce an event. All
 * reference parameters are marked non-null.
 */
public interface StatsTracker {

    /**
     * Tracks audio playback.
     *
     * @param params data required to track audio playback
     */
    void trackAudioPlay(@NonNull PlaybackTracker.AudioPlayedParams params);

    /**
     * Tracks player state change.
     *
     * @param params data required to track player state
     */
    void trackPlayerState(@NonNull PlaybackTracker.PlayerStateChangedParams params);

    /**
     * Tracks when user sees popup about ads.
     *
     * @param source a place to track source
     */
    void showAdsPopup(@NonNull MediaPlayerHelperI.PlayerCallback source);

    /**
     * Tracks when user sees popup to get access to all music.
     *
     * @param source a place to track source
     */
    void showAllPopup(@NonNull String source);

    /**
     * Tracks when user sees popup about exclusive music.
     *
     * @param source a place to track source
     * @param isExpanded if true, the "more" event is tracked instead of "show"
     */
    void showExclusivePopup(@NonNull String source, boolean isExpanded);

    /**
     * Tracks when user sees popup about background playback.
     *
     * @param isExpanded if true, the "more" event is tracked instead of "show"
     */
    void showBackgroundPopup(boolean isExpanded);

    /**
     * Tracks when user sees popup about downloads.
     *
     * @param source a place to track source
     */
    void showDownloadPopup(@NonNull MediaPlayerHelperI.PlayerCallback source);

    /**
     * Tracks when user tries the subscription from a popup.
     *
     * @param source a place to track source
     */
    void showTryPopup(@NonNull String source);

    /**
     * Called when a popup is skipped.
     *
     * @param wasShownOnExpandedUI if popup was shown on expanded mini-player
     */
    void skipPopup(boolean wasShownOnExpandedUI);

    /**
     * Tracks when playlist starts.
     *
     * @param source playlist start type
     */
    void trackPlaylistStart(@NonNull String source);

}
