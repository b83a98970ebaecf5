package com.vk.im.engine.internal.storage;

import android.util.SparseArray;

import com.vk.im.engine.utils.collection.IntCollection;

/**
 * The stored entities of one kind, by id
 */
public interface EntityStore<T> {

    SparseArray<T> getByIds(IntCollection ids);

    void put(int id, T value);
}
