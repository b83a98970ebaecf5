package com.vk.im.engine.utils.collection;

/**
 * Ordered collection of primitive ints, duplicates allowed
 */
public interface IntList extends IntCollection {
}
