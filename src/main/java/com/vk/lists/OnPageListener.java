package com.vk.lists;

/**
 * Hears each page a {@link PaginationHelper} put in its list, numbered from 0.
 */
public interface OnPageListener {
    void onPage(int page);
}
