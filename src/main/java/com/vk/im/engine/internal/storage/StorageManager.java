package com.vk.im.engine.internal.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.vk.im.engine.EngineConfig;
import com.vk.im.engine.internal.storage_trigger_impl.StorageTriggers;
import com.vk.im.engine.models.Member;

/**
 * The engine's database of one user
 */
public final class StorageManager {

    private static final int VERSION = 1;

    private final Context context;
    private final String databaseName;
    private final Member member;
    private final SQLiteOpenHelper helper;

    public StorageManager(@NonNull Context context, @NonNull EngineConfig.StorageConfig config,
                          @NonNull Member member, @NonNull final StorageTriggers triggers) {
        this.context = context.getApplicationContext();
        this.databaseName = config.getDatabaseName();
        this.member = member;
        this.helper = new SQLiteOpenHelper(this.context, databaseName, null, VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE key_value (key TEXT PRIMARY KEY, value TEXT)");
                db.execSQL("CREATE TABLE integer_generator (id INTEGER PRIMARY KEY AUTOINCREMENT)");
                triggers.install(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    @NonNull
    public Member getMember() {
        return member;
    }

    @NonNull
    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    @NonNull
    public Integrity getIntegrity() {
        return new Integrity();
    }

    /**
     * Deletes the database with all it holds; the next use makes it anew
     */
    public void clear() {
        helper.close();
        context.deleteDatabase(databaseName);
    }

    public void close() {
        helper.close();
    }

    /**
     * Whether the data can be trusted; an invalid database is cleared at the next start
     */
    public final class Integrity {
        private static final String KEY = "integrity_invalid";

        public boolean isInvalid() {
            try (Cursor c = getDatabase().rawQuery("SELECT value FROM key_value WHERE key = ?", new String[]{KEY})) {
                return c.moveToFirst() && "1".equals(c.getString(0));
            }
        }

        public void invalidate() {
            getDatabase().execSQL("INSERT OR REPLACE INTO key_value(key, value) VALUES(?, ?)", new Object[]{KEY, "1"});
        }
    }
}
