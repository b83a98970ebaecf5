package com.vk.core.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class PathUtils {
    private PathUtils() {
    }

    /**
     * The file path behind a file uri, or the media store's data column for a content uri; null
     * when the uri names no file.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null || uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme())) {
            return uri != null ? uri.getPath() : null;
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // a provider without a data column names no file
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
