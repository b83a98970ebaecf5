package com.vk.im.engine.internal.storage;

/**
 * Gives the store of the entities of a class
 */
public interface EntityStoreFactory {

    <T> EntityStore<T> create(Class<T> type);
}
