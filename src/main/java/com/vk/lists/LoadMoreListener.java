package com.vk.lists;

/**
 * Told when the retry footer of a paged list is clicked.
 */
public interface LoadMoreListener {
    void onRetryClick();
}
