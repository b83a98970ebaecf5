package com.vk.im.ui.components.attaches_history.attaches.pagination;

import com.vk.im.ui.views.adapter.AttachListItem;

import io.reactivex.j;

import java.util.List;

/**
 * Source of paged attachment items. It holds the current PageLoadingState.
 */
public interface PaginatedContent<T, R extends AttachListItem> {
    PageLoadingState<R> getState();

    void setState(PageLoadingState<R> pageLoadingState);

    /**
     * The next page's items come back as a List of R.
     */
    j<List<R>> loadNextPage();
}
