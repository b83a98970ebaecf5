/*
 * Keeps serialized entities in one shared entities table whose rows are keyed by a kind string and
 * an id, so each instance reads and writes only the rows of the kind it was built with. Reads
 * unmarshall the data blob back into T, and writes marshall T and replace any row with the same
 * kind and id.
 */
package com.vk.im.engine.internal.storage.delegates.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.SparseArray;

import com.vk.core.serialize.Serializer;
import com.vk.im.engine.internal.storage.EntityStore;
import com.vk.im.engine.internal.storage.StorageManager;
import com.vk.im.engine.models.AttachRules;
import com.vk.im.engine.utils.collection.IntCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stored entities of one kind (users, groups, dialogs), by id
 */
public class EntityStorage<T extends Serializer.StreamParcelable> implements EntityStore<T> {

    private final StorageManager sm;
    private final String kind;

    public EntityStorage(StorageManager sm, String kind) {
        this.sm = sm;
        this.kind = kind;
    }

    public SparseArray<T> getByIds(IntCollection ids) {
        final SparseArray<T> result = new SparseArray<>(ids.size());
        // An empty id set returns an empty array without touching the database.
        if (ids.isEmpty()) return result;
        // The ids go into the SQL text joined by toDescription(","); ids with no row are absent
        // from the result, so callers read a missing key as not stored.
        try (Cursor c = sm.getDatabase().rawQuery("SELECT id, data FROM entities WHERE kind = ? AND id IN ("
                + ids.toDescription(",") + ")", new String[]{kind})) {
            while (c.moveToNext()) {
                @SuppressWarnings("unchecked")
                final T value = (T) Serializer.unmarshall(c.getBlob(1), getClass().getClassLoader());
                result.put(c.getInt(0), value);
            }
        }
        return result;
    }

    /**
     * All the stored entities of this kind
     */
    public List<T> getAll() {
        final List<T> result = new ArrayList<>();
        try (Cursor c = sm.getDatabase().rawQuery("SELECT data FROM entities WHERE kind = ?", new String[]{kind})) {
            while (c.moveToNext()) {
                @SuppressWarnings("unchecked")
                final T value = (T) Serializer.unmarshall(c.getBlob(0), getClass().getClassLoader());
                result.add(value);
            }
        }
        return result;
    }

    public void put(int id, T value) {
        final ContentValues v = new ContentValues();
        v.put("kind", kind);
        v.put("id", id);
        v.put("data", Serializer.marshall(value));
        // CONFLICT_REPLACE means a row with the same kind and id is replaced, so put both adds and
        // overwrites.
        sm.getDatabase().insertWithOnConflict("entities", null, v, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores users or groups, each under its own id
     */
    public void put(Collection<? extends T> values) {
        for (T value : values) {
            // The id comes from casting each value to AttachRules; a value of another type throws
            // ClassCastException, and rows written before it stay written unless an enclosing
            // transaction rolls them back.
            put(((AttachRules) value).getId(), value);
        }
    }

    /**
     * Deletes only this kind's row with that id; an id with no row changes nothing.
     */
    public void delete(int id) {
        sm.getDatabase().delete("entities", "kind = ? AND id = ?", new String[]{kind, String.valueOf(id)});
    }
}
