package com.vk.im.engine.internal.storage;

import android.database.sqlite.SQLiteDatabase;

/**
 * What the storage delegates work on: the open database of the engine's user and the storage that holds the delegates
 */
public interface EngineStorage {

    SQLiteDatabase getDatabase();

    StorageManager getDelegates();

    <T> EntityStore<T> getStore(Class<T> type);
}
