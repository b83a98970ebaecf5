package com.vk.music.events;

/**
 * Hears the music events of the type it was subscribed to.
 */
public interface MusicEventListener<E extends MusicEvent> {
    void onEvent(E event);
}
