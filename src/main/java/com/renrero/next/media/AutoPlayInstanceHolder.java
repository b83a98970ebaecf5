package com.renrero.next.media;

import com.vk.dto.common.VideoFile;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * One playback per video: every list item, dialog or screen that shows the same video (same owner
 * and id) shares its controller, so playback carries on from one to the next. A controller that
 * nothing holds any more is let go.
 */
public final class AutoPlayInstanceHolder {
    private static final Map<VideoFile, WeakReference<VideoPlaybackController>> instances = new HashMap<>();

    private AutoPlayInstanceHolder() {
    }

    /** The video's playback, made now unless one exists. */
    public static synchronized VideoPlaybackController obtain(VideoFile video) {
        instances.values().removeIf(r -> r.get() == null);
        WeakReference<VideoPlaybackController> ref = instances.get(video);
        VideoPlaybackController controller = ref == null ? null : ref.get();
        if (controller == null) {
            controller = new VideoPlaybackController(video);
            instances.put(video, new WeakReference<>(controller));
        }
        return controller;
    }

    /** The playback of a video that starts playing by itself (a broadcast). */
    public static VideoPlaybackController getForAutoPlay(VideoFile video) {
        return obtain(video);
    }
}
