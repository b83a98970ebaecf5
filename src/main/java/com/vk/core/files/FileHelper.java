/*
 * Turns a uri into a File through PathUtils.getFilePath. It returns null when no path is found or
 * when nothing exists at that path.
 */
package com.vk.core.files;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public final class FileHelper {
    private FileHelper() {
    }

    /**
     * The existing file behind the uri, or null.
     */
    public static File getFile(Context context, Uri uri) {
        String path = PathUtils.getFilePath(context, uri);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }
}
