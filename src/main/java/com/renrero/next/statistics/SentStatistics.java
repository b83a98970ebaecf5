/*
 * Records which statistic keys have been sent, in the sent_statistics SQLite table, and keeps an
 * in-memory set of those keys for fast lookups. isSent loads the set from the database on first
 * use through ensureLoaded and then reads it under the read lock. recordSent inserts under the
 * write lock and adds the key to the set only if it is already loaded, so later loads and
 * in-memory additions agree.
 */
package com.renrero.next.statistics;

import android.content.ContentValues;
import android.text.TextUtils;

import com.vk.common.db.TableSqlBuilder;
import com.vk.core.util.AppContextHolder;
import com.renrero.next.data.db.DatabaseHelper;

import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class SentStatistics {
    static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Volatile because ensureLoaded reads it outside the lock as the first check of double-checked
     * loading.
     */
    static volatile Set<String> sentKeys;

    /**
     * The autoincrementing _id is what the pruning in recordSent relies on to tell old rows from
     * recent ones.
     */
    public static String createTableSql() {
        return new TableSqlBuilder("sent_statistics").intColumn("_id").primaryKey().autoIncrement().textColumn("key").build();
    }

    static void recordSent(String key) {
        boolean added = false;
        lock.writeLock().lock();
        try {
            DatabaseHelper helper = DatabaseHelper.getInstance(AppContextHolder.context);
            // A null or empty key inserts nothing and leaves added false, so the cached set is not
            // touched either.
            if (!TextUtils.isEmpty(key)) {
                added = true;
                ContentValues cv = new ContentValues();
                cv.put("key", key);
                long id = helper.getWritableDatabase().insert("sent_statistics", "key", cv);
                // Every 100th insert, prune rows older than the last 10000
                if (id % 100 == 0) {
                    // For example, id 20000 deletes rows with _id below 10000.
                    helper.getWritableDatabase().delete("sent_statistics", "_id< " + (id - 10000), null);
                }
            }
            // If the set is not loaded yet, the row just inserted will be read in by the later
            // load instead.
            if (added && sentKeys != null) {
                sentKeys.add(key);
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * The second null check under the write lock stops two threads that both saw null from loading
     * twice.
     */
    static void ensureLoaded() {
        if (sentKeys == null) {
            lock.writeLock().lock();
            try {
                if (sentKeys == null) {
                    sentKeys = DatabaseHelper.getInstance(AppContextHolder.context).loadSentStatistics();
                }
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

    static boolean isSent(String key) {
        ensureLoaded();
        lock.readLock().lock();
        try {
            return sentKeys.contains(key);
        } finally {
            lock.readLock().unlock();
        }
    }
}
