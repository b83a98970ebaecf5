/*
 * Holds the LivePlayerHost contract, through which a host supplies the VideoTextureView and
 * receives title, status, error and URL changes.
 */
package com.renrero.next.live;

import com.vk.media.player.video.VideoTextureView;

public final class LivePlayer {

    public interface LivePlayerHost {

        VideoTextureView getVideoView();
        void onTitleChanged(String title);
        void onStatusChanged(String status, String description);
        void onError(String description);
        void onUrlChanged(String url);

    }
}
