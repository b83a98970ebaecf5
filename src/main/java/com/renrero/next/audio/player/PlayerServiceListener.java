/*
 * Joins player events and service-connection callbacks in one listener type. The adapter gives
 * every shown method an empty body, and since all of them except onConnected are final, its
 * subclasses can override only onConnected among these.
 */
package com.renrero.next.audio.player;

import com.renrero.next.audio.utils.ServiceConnector;

import java.util.List;

public interface PlayerServiceListener extends PlayerEventListener, ServiceConnector.ServiceConnectorListener {
    @SuppressWarnings("EmptyMethod")
    class PlayerServiceListenerAdapter implements PlayerServiceListener {
        @Override
        public void onConnected() {
        }

        @Override
        public final void onPlayerEvent(PlayerController controller) {
        }

        @Override
        public final void onTrackChanged(PlayerInfo info) {
        }

        @Override
        public final void onPlayerStateChanged(PlayerState state, PlayerInfo info) {
        }

        @Override
        public final void onQueueChanged(List<PlayerTrack> trackList) {
        }

        @Override
        public final void onProgressChanged(PlayerInfo info) {
        }
    }
}
