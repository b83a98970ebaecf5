/*
 * Converts a game request to and from a row of the game_requests table that CREATE_TABLE declares.
 * toContentValues writes all six columns under the same names that fromCursor reads back.
 */
package com.renrero.next.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.vk.dto.games.GameRequest;

/**
 * A game request as a row of the local game_requests table (the requests already seen) and back.
 */
public final class GameRequestMapper {
    public static final String CREATE_TABLE = "CREATE TABLE game_requests (_id INTEGER PRIMARY KEY, app_id INTEGER, type INTEGER, key TEXT, text TEXT, date INTEGER)";

    private GameRequestMapper() {
    }

    public static ContentValues toContentValues(GameRequest r) {
        ContentValues values = new ContentValues();
        values.put("_id", r.id);
        values.put("app_id", r.appId);
        values.put("type", r.type);
        values.put("key", r.key);
        values.put("text", r.text);
        values.put("date", r.date);
        return values;
    }

    public static GameRequest fromCursor(Cursor cursor) {
        GameRequest r = new GameRequest();
        // getColumnIndexOrThrow throws when the cursor lacks a column, so a query feeding this
        // method must select all six columns.
        r.id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        r.appId = cursor.getInt(cursor.getColumnIndexOrThrow("app_id"));
        r.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        r.key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
        r.text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
        r.date = cursor.getInt(cursor.getColumnIndexOrThrow("date"));
        // Every request read from the table comes back marked processed, although that flag is not
        // a stored column.
        r.processed = true;
        return r;
    }
}
