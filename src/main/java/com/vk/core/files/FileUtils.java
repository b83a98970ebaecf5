package com.vk.core.files;

import android.content.Context;

import com.vk.core.util.AppContextHolder;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * The app's own folder for the files it writes (logs among them): on the external storage where there is one
     */
    public static File getVKDir() {
        final Context context = AppContextHolder.context;
        final File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
