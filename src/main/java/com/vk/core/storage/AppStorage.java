package com.vk.core.storage;

import com.vk.core.util.AppContextHolder;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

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

    /** Deletes the file if there is one; a missing file is no error. */
    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static final class StreamUtils {

        private StreamUtils() {
        }

        /** Closes a stream or cursor if there is one, letting a failure to close pass. */
        public static void close(Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
