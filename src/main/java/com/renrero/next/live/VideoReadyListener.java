/*
 * Single callback signalling that the video is ready.
 */
package com.renrero.next.live;

public interface VideoReadyListener {
    void onReady();
}
