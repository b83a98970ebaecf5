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

    /** A new file in the app's cache, for what is kept only until it is used (a photo to upload). */
    public static File createTempFile() {
        return new File(AppContextHolder.context.getCacheDir(), "tmp_" + System.nanoTime() + ".jpg");
    }

    /** A new file among the app's own files. */
    public static File createFile() {
        return new File(getRootDir(), "file_" + System.nanoTime() + ".jpg");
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
