/*
 * View callbacks for prepare, completion and release events, along with a playing-state query,
 * mute control and message display.
 */
package com.renrero.next.live;

public interface LiveViewCallbacks {

    void onPrepared();
    void onCompleted();
    void onRelease();
    boolean isPlaying();
    void setMuted(Boolean muted);
    void onShowMessage(String message);

}
