package com.vk.lists;

/**
 * Loads the data of one list position ahead of its being shown.
 */
public interface PageLoader {
    void loadPage(int index);
}
