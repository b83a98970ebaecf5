package com.vk.lists;

/**
 * The number of items a list holds, where the adapter's count is not it.
 */
public interface ItemCounter {
    int count();
}
