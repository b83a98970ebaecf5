package com.vk.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The downloads the app asked the system's download manager for, by id, and what is done once one
 * of them is complete: the media scanner is told of the new file, so that it shows in the
 * device's gallery and music.
 */
public final class DownloadHelper {
    public static final Set<Long> downloadIds = Collections.synchronizedSet(new HashSet<Long>());

    private DownloadHelper() {
    }

    public static void onDownloadCompleted(Context context, String localUri) {
        if (localUri != null) {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(localUri)));
        }
    }
}
