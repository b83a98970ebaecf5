/*
 * Runnable that walks the controller's attached views and calls prepareVideo on each one still
 * alive, skipping references whose view has already been garbage-collected.
 */
package com.renrero.next.media;

import java.lang.ref.WeakReference;

final class PrepareViewsRunnable implements Runnable {

    final VideoPlaybackController controller;

    PrepareViewsRunnable(VideoPlaybackController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        for (WeakReference<VideoPlayer> videoPlayerRef : controller.attachedViews) {
            final VideoPlayer videoPlayer = videoPlayerRef.get();
            if (videoPlayer != null) {
                videoPlayer.prepareVideo();
            }
        }
    }
}
