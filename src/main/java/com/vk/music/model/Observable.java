package com.vk.music.model;

/**
 * A model that screens observe; clear() drops all its observers.
 */
public interface Observable {
    void clear();
}
