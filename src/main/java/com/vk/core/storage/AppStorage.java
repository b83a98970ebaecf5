package com.vk.core.storage;

import android.net.Uri;

import com.vk.core.util.AppContextHolder;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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

    /** Deletes a file, or a folder with all it holds; a missing one is no error. */
    public static void delete(File file) {
        if (file == null) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** The address another app reaches a file of the app under. */
    public static Uri getFileUri(File file) {
        return Uri.fromFile(file);
    }

    /** A file of the given name among the app's own files. */
    /** Where story videos are cached (StoryCacheHelper). */
    public static File getVideoCacheDir() {
        return new File(AppContextHolder.context.getCacheDir(), "video_cache");
    }

    public static File getFile(String name) {
        return new File(getRootDir(), name);
    }

    /** The folder the camera's recordings go to, made when missing. */
    public static String getOutputDir() {
        File dir = getFile("video");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Whether a file is at this path. */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** Whether the app's files folder has room for this many more bytes. */
    public static boolean hasFreeSpace(long bytes) {
        return getRootDir().getUsableSpace() >= bytes;
    }

    public static final class StreamUtils {

        private StreamUtils() {
        }

        /** What a copy reports as it goes: the percent of the length copied so far. */
        public interface ProgressListener {
            void onProgress(int progress);
        }

        /**
         * Copies the input to the output and closes both; the listener, if any, hears each new
         * percent of the given length.
         */
        public static void copy(InputStream in, OutputStream out, long length, ProgressListener listener) throws IOException {
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int percent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    int now = length > 0 ? (int) (done * 100 / length) : 0;
                    if (listener != null && now != percent) {
                        percent = now;
                        listener.onProgress(now);
                    }
                }
                out.close();
            } finally {
                close(in);
                close(out);
            }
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
