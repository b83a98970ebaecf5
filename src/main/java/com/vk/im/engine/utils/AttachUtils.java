package com.vk.im.engine.utils;

import android.support.annotation.NonNull;
import android.webkit.MimeTypeMap;

import com.vk.im.engine.models.attaches.AttachDoc;

import java.util.Locale;

/**
 * What the engine tells about attaches without the server
 */
public final class AttachUtils {

    private AttachUtils() {
    }

    /**
     * The MIME type of a document by its extension; an unknown one is "application/octet-stream"
     */
    @NonNull
    public static String getMimeType(@NonNull AttachDoc doc) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(doc.getExtension().toLowerCase(Locale.US));
        return type != null ? type : "application/octet-stream";
    }
}
