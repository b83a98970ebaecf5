package com.vk.core.storage;

import com.vk.core.util.AppContextHolder;

import java.io.File;

/**
 * Where the app keeps its files on this device.
 */
public class AppStorage {

    /**
     * The app's own files folder; the caches under it go away with the app.
     */
    public static File getRootDir() {
        return AppContextHolder.context.getFilesDir();
    }
}
