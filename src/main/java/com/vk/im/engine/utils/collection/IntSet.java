package com.vk.im.engine.utils.collection;

/**
 * Collection of distinct primitive ints
 */
public interface IntSet extends IntCollection {
}
