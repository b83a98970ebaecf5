package com.renrero.next.data;

import java.util.List;

/**
 * One page of a longer list, with the whole list's length.
 */
public interface PaginatedList<T> extends List<T> {
    int getTotal();
}
