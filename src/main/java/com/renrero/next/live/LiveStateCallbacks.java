/*
 * Two callbacks, one invoked on start and one on stop.
 */
package com.renrero.next.live;

public interface LiveStateCallbacks {
    void onStarted();

    void onStopped();
}
