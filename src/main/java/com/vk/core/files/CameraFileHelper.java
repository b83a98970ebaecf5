package com.vk.core.files;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Pair;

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
    public static final int REQUEST_CAPTURE_PHOTO = 12;
    public static final int REQUEST_CAPTURE_VIDEO = 13;
    private static File captureOutput;

    private CameraFileHelper() {
    }

    /**
     * A new file for a camera app to write a photo or video into, with the request code its result
     * comes back under; no code when the folder can't be made. The file is kept for getCaptureOutput.
     */
    public static Pair<Integer, File> createCaptureOutput(boolean video) {
        File dir = new File(AppContextHolder.context.getFilesDir(), "capture");
        captureOutput = new File(dir, (video ? "video_" : "photo_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Integer requestCode = dir.mkdirs() || dir.isDirectory() ? (Integer) (video ? REQUEST_CAPTURE_VIDEO : REQUEST_CAPTURE_PHOTO) : null;
        return new Pair<>(requestCode, captureOutput);
    }

    /** The file the last capture was to write. */
    public static File getCaptureOutput() {
        return captureOutput;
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
