package com.renrero.next.cache;

import android.util.LruCache;

/**
 * An in-memory cache that keeps the maxSize most recently used entries.
 */
public class MemoryCache<K, V> extends LruCache<K, V> {

    public MemoryCache(int maxSize) {
        super(maxSize);
    }
}
