/*
 * Opens one SQLite database per process and reads two of its tables. getInstance creates the
 * helper lazily under a class lock, and onCreate builds the sent-statistics and game-request
 * tables from SQL defined elsewhere the first time the file is opened. loadSentStatistics gathers
 * the key column into a set, and getGameRequests turns one app's rows into GameRequest objects
 * through GameRequestMapper. Both readers close their cursor with try-with-resources, even when
 * reading fails.
 */
package com.renrero.next.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vk.dto.games.GameRequest;
import com.renrero.next.data.GameRequestMapper;
import com.renrero.next.statistics.SentStatistics;

import java.util.ArrayList;
import java.util.List;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's own database, one per process.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "renrero.db";
    private static final int VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept so that the singleton does not hold on to the first
            // caller's activity or service.
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SentStatistics.createTableSql());
        db.execSQL(GameRequestMapper.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The keys of the statistics already sent. */
    public Set<String> loadSentStatistics() {
        // Because this is a set, repeated keys collapse into one entry.
        Set<String> keys = new HashSet<>();
        try (Cursor cursor = getReadableDatabase().query("sent_statistics", new String[]{"key"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        }
        return keys;
    }

    /** The requests of a game already seen, narrowed by a further selection when one is given. */
    public List<GameRequest> getGameRequests(int appId, String selection) {
        List<GameRequest> requests = new ArrayList<>();
        // For appId 5 and selection "x=1" the clause is "app_id=? AND (x=1)", bound to "5". The
        // parentheses stop an OR inside the selection from escaping the app filter. A null
        // selection leaves only "app_id=?".
        String where = "app_id=?" + (selection == null ? "" : " AND (" + selection + ")");
        // Null columns select every column, which is what fromCursor reads each row from.
        try (Cursor cursor = getReadableDatabase().query("game_requests", null, where, new String[]{String.valueOf(appId)}, null, null, null)) {
            while (cursor.moveToNext()) {
                requests.add(GameRequestMapper.fromCursor(cursor));
            }
        }
        return requests;
    }
}
