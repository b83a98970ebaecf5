package com.vk.core.files;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Files the camera and the editors make, and their place in the device's gallery.
 */
public final class CameraFileHelper {
    private CameraFileHelper() {
    }

    /** Has the media scanner add a saved photo or video to the gallery; the callback gets its uri. */
    public static void addToGallery(Context context, File file, MediaScannerConnection.OnScanCompletedListener callback) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, callback);
    }
}
