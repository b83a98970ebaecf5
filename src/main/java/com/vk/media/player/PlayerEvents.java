/*
 * Fans player events out to listeners. A player owns an EventDispatcher, and the dispatcher calls
 * each added Listener in turn with the player that raised the event.
 */
package com.vk.media.player;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A player's events and the dispatcher that hands them to every listener added to the player.
 */
public final class PlayerEvents {

    private PlayerEvents() {
    }

    public interface Listener {

        void onPlayerStateChanged(BasePlayer player, boolean playWhenReady, int playbackState);

        void onRenderedFirstFrame(BasePlayer player);

        void onVideoSizeChanged(BasePlayer player, int width, int height);

        void onError(BasePlayer player, int what);
    }

    public static final class EventDispatcher implements Listener {
        /**
         * CopyOnWriteArrayList lets a listener add or remove listeners during dispatch, because
         * the loop iterates over a snapshot.
         */
        private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

        public void addListener(Listener listener) {
            // addIfAbsent ignores a second add of the same listener, so each listener hears an
            // event once.
            listeners.addIfAbsent(listener);
        }

        public void removeListener(Listener listener) {
            listeners.remove(listener);
        }

        @Override
        public void onPlayerStateChanged(BasePlayer player, boolean playWhenReady, int playbackState) {
            // Listeners run on the caller's thread in the order they were added. If one throws,
            // the remaining listeners miss that event.
            for (Listener l : listeners) {
                l.onPlayerStateChanged(player, playWhenReady, playbackState);
            }
        }

        @Override
        public void onRenderedFirstFrame(BasePlayer player) {
            for (Listener l : listeners) {
                l.onRenderedFirstFrame(player);
            }
        }

        @Override
        public void onVideoSizeChanged(BasePlayer player, int width, int height) {
            for (Listener l : listeners) {
                l.onVideoSizeChanged(player, width, height);
            }
        }

        @Override
        public void onError(BasePlayer player, int what) {
            for (Listener l : listeners) {
                l.onError(player, what);
            }
        }
    }
}
