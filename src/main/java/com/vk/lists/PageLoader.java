package com.vk.lists;

/**
 * Loads what a list needs at a position before it is scrolled into view.
 */
public interface PageLoader {
    void loadPage(int index);
}
