package com.renrero.next.audio.player.ads;

import com.renrero.next.audio.player.MediaPlayerHelperI;
import com.renrero.next.utils.L;

/**
 * Tracks the points an ad session passes (requested, loaded or skipped, each banner's start, its
 * quarters and end, the session's end) and logs each once, with the place playback started from.
 */
final class PointTracker {
    private int quartersPassed;

    private static void point(String name, MediaPlayerHelperI.PlayerCallback place) {
        L.logTagged("myTarget", name, place.getRef());
    }

    void onRequested(MediaPlayerHelperI.PlayerCallback place) {
        point("requested", place);
    }

    void onLoaded(MediaPlayerHelperI.PlayerCallback place) {
        point("loaded", place);
    }

    void onSkipped(MediaPlayerHelperI.PlayerCallback place) {
        point("skipped", place);
    }

    void onBannerStarted(MediaPlayerHelperI.PlayerCallback place) {
        quartersPassed = 0;
        point("started", place);
    }

    /**
     * Each quarter of the banner is logged once, when its elapsed time reaches it.
     */
    void onProgress(float elapsed, float duration, MediaPlayerHelperI.PlayerCallback place) {
        while (duration > 0 && quartersPassed < 3 && elapsed >= duration * (quartersPassed + 1) / 4f) {
            ++quartersPassed;
            point("quarter" + quartersPassed, place);
        }
    }

    void onBannerCompleted(MediaPlayerHelperI.PlayerCallback place) {
        point("banner_completed", place);
    }

    void onCompleted(MediaPlayerHelperI.PlayerCallback place) {
        point("completed", place);
    }
}
