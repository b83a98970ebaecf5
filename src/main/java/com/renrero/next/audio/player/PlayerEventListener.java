package com.renrero.next.audio.player;

import java.util.List;

/**
 * What the player tells its listeners; each listener takes the events it needs.
 */
public interface PlayerEventListener {

    default void onPlayerStateChanged(PlayerState state, PlayerInfo info) {
    }

    default void onTrackChanged(PlayerInfo info) {
    }

    default void onProgressChanged(PlayerInfo info) {
    }

    default void onSecondaryProgressChanged(PlayerInfo info) {
    }

    default void onTrackCompleted(PlayerInfo info) {
    }

    default void onQueueChanged(List<PlayerTrack> queue) {
    }

    /**
     * The player is ready for commands (sent to a listener as it is added with notify set).
     */
    default void onPlayerEvent(PlayerController controller) {
    }

    class PlayerEventAdapter implements PlayerEventListener {
    }
}
