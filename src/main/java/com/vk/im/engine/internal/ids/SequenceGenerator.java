/*
 * Hands out integer ids, one per nextId call, from the storage sequence, and random UUID strings
 * that need no storage at all.
 */
package com.vk.im.engine.internal.ids;

import com.vk.im.engine.internal.storage.StorageManager;

import java.util.UUID;

/**
 * Генератор идентификаторов
 */
public final class SequenceGenerator {

    private final StorageManager storage;

    public SequenceGenerator(StorageManager storage) {
        this.storage = storage;
    }

    public final int nextId() {
        return storage.getSequence().next();
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }
}
