/*
 * Callbacks for incoming text messages and for the connecting, connected and disconnected
 * connection states.
 */
package com.renrero.next.live;

public interface LiveEventListener {
    void onMessage(String message);

    void onConnecting();

    void onConnected();

    void onDisconnected();
}
