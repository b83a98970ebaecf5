package com.vk.core.files;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.renrero.next.utils.L;
import com.vk.core.util.AppContextHolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Files the camera and the editors make, and their place in the device's gallery.
 */
public final class CameraFileHelper {
    private CameraFileHelper() {
    }

    /** Copies a file the app made into the public pictures folder and adds it to the gallery. */
    public static void copyToGallery(Context context, File file, MediaScannerConnection.OnScanCompletedListener callback) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File copy = new File(dir, file.getName());
        try {
            dir.mkdirs();
            Files.copy(file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            addToGallery(context, copy, callback);
        } catch (IOException e) {
            L.e("can't copy " + file + " to the gallery", e);
        }
    }

    public static void saveToGallery(File file) {
        copyToGallery(AppContextHolder.context, file, null);
    }

    /** Has the media scanner add a saved photo or video to the gallery; the callback gets its uri. */
    public static void addToGallery(Context context, File file, MediaScannerConnection.OnScanCompletedListener callback) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, callback);
    }
}
