package com.renrero.next.media;

import android.app.Activity;

import com.vk.dto.common.VideoFile;
import com.vk.video.ObserverAdapter;
import com.renrero.next.api.video.GetVideoById;
import com.renrero.next.functions.Callback;

/**
 * Opens a video known by its ids only (a link, a message): loads it (video.get) and hands the
 * loaded video to the callback; a failed load shows its error.
 */
public final class VideoFileOpener {

    private VideoFileOpener() {
    }

    public static void open(Activity activity, int ownerId, int videoId, String accessKey, final Callback callback) {
        GetVideoById.factory.getVideo(ownerId, videoId, accessKey).observe().subscribe(new ObserverAdapter<VideoFile>(activity) {
            @Override
            public void onNext(VideoFile video) {
                callback.onResult(video);
            }
        });
    }
}
