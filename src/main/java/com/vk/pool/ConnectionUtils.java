package com.vk.pool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;

import com.vk.core.util.AppContextHolder;
import com.renrero.next.utils.L;

/**
 * Playback statistics of one video player: how long preparing took, the stream's start and stop,
 * its bitrate changes and the segments it loads, written to the log.
 */
public final class ConnectionUtils {

    private long prepareStartMs;
    private long prepareMs;
    private String url;

    /** The active network's kind ("WIFI", "MOBILE" ...), "none" without one; empty when the caller may not look. */
    public static String getNetworkType(boolean preventActiveNetworkInfo) {
        if (preventActiveNetworkInfo) {
            return "";
        }
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }

    /** The active network's type (ConnectivityManager.TYPE_WIFI ...); -1 without one or when the caller may not look. */
    public static int getConnectionType(boolean preventActiveNetworkInfo) {
        if (preventActiveNetworkInfo) {
            return -1;
        }
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public void beginPrepare() {
        prepareStartMs = SystemClock.elapsedRealtime();
    }

    public void endPrepare() {
        prepareMs = SystemClock.elapsedRealtime() - prepareStartMs;
    }

    public void reportStart(String url, int quality, String network) {
        this.url = url;
        L.d("video start", url, "quality", quality, "network", network);
    }

    public void reportStop(int durationMs, int positionMs) {
        L.d("video stop", url, "prepare ms", prepareMs, "position", positionMs, "of", durationMs);
    }

    public void reportBitrate(int bitrate, int durationMs, int positionMs) {
        L.d("video bitrate", url, bitrate, "at", positionMs, "of", durationMs);
    }

    public void reportLoadStarted(Uri uri) {
        L.d("video load", uri);
    }
}
