package com.vk.im.engine.internal.storage;

/**
 * Work on the storage that runs in one database transaction: all of it is kept, or none
 */
public interface StorageTransaction<T> {
    T execute(StorageManager sm);
}
