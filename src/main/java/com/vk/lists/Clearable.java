package com.vk.lists;

/**
 * A list holder that can drop all its items.
 */
public interface Clearable {
    void clear();
}
