package com.vk.lists;

/**
 * Hears a position the list is about to show (PageLoader under the name the notifications list
 * gives it), so its pictures can load first.
 */
public interface PreloadCallback {
    void onPreload(int position);
}
