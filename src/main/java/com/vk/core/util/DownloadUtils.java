package com.vk.core.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

/**
 * Saves a file from the network to the device's downloads through the system's download manager;
 * {@link DownloadHelper} keeps the download's id and tells the media scanner when it is done.
 */
public final class DownloadUtils {
    private DownloadUtils() {
    }

    public static long download(Context context, String fileName, String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        long id = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
        DownloadHelper.downloadIds.add(id);
        return id;
    }
}
