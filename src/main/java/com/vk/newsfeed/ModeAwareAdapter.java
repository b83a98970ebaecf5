package com.vk.newsfeed;

/**
 * An adapter of a feed screen whose rows follow the feed's display mode.
 */
public interface ModeAwareAdapter {
    void setMode(int mode);
}
