/*
 * Lets a holder of paged content expose and replace its current PageLoadingState of list items.
 */
package com.vk.im.ui.components.attaches_history.attaches.pagination;

import com.vk.im.ui.views.adapter.AttachListItem;

public interface PaginatedContent<T, R extends AttachListItem> {
    PageLoadingState<R> getState();

    void setState(PageLoadingState<R> pageLoadingState);
}
