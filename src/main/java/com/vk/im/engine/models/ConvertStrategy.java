package com.vk.im.engine.models;

import android.net.Uri;

import com.vk.im.engine.internal.UploadListener;

import java.io.File;

/**
 * Makes a file ready for upload (compresses an image, converts a video)
 */
public interface ConvertStrategy {

    /**
     * Converts the content at uri, using file as the place for the result, and gives its uri
     */
    Uri convert(Uri uri, File file, UploadListener listener) throws Exception;

    boolean shouldConvert(Uri uri);
}
