package com.vk.music.events;

/**
 * Something that happened to the user's music, told to the screens through MusicEventBus.
 */
public abstract class MusicEvent {
}
