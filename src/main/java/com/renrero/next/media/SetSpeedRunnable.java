/*
 * Runnable that applies a fixed speed to the controller's current player when run; it reads the
 * field once and does nothing if no player is bound.
 */
package com.renrero.next.media;

import com.vk.media.player.BasePlayer;

final class SetSpeedRunnable implements Runnable {

    final VideoPlaybackController controller;
    final float speed;

    SetSpeedRunnable(VideoPlaybackController controller, float speed) {
        this.controller = controller;
        this.speed = speed;
    }

    @Override
    public final void run() {
        BasePlayer videoPlayer = controller.player;
        if (videoPlayer != null) {
            videoPlayer.setSpeed(speed);
        }
    }

}
