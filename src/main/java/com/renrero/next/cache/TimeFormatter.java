package com.renrero.next.cache;

import android.net.ConnectivityManager;

import com.vk.dto.common.VideoFile;
import com.renrero.next.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Picks a video's quality and its stream address. Slots: -1 the adaptive (HLS) stream, 0 to 6 the
 * files of 240p to 2160p.
 */
public final class TimeFormatter {
    /** The first playback of a session starts no higher than this slot (480p) on a mobile network. */
    private static final int FIRST_START_MOBILE_MAX = 2;
    private static final int WIFI_MAX = 3;
    private static final int MOBILE_MAX = 1;

    private TimeFormatter() {
    }

    /** No server here turns on the alternative preview of autoplaying videos. */
    public static boolean isLiveTitleEnabled() {
        return false;
    }

    /** A duration in seconds as m:ss, or h:mm:ss from an hour on. */
    public static String formatDuration(int seconds) {
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(java.util.Locale.US, "%d:%02d:%02d", h, m, s) : String.format(java.util.Locale.US, "%d:%02d", m, s);
    }

    /**
     * The best quality the viewer may choose, as the video menus number them (2: 240p up to
     * 8: 2160p); no server here limits it.
     */
    public static int getMaxVideoQuality() {
        return 8;
    }

    /** A menu quality's name: -2 the automatic choice, 2 to 8 the files of 240p to 2160p. */
    public static int getQualityNameRes(int quality) {
        switch (quality) {
            case 2:
                return R.string.video_quality_240;
            case 3:
                return R.string.video_quality_360;
            case 4:
                return R.string.video_quality_480;
            case 5:
                return R.string.video_quality_720;
            case 6:
                return R.string.video_quality_1080;
            case 7:
                return R.string.video_quality_1440;
            case 8:
                return R.string.video_quality_2160;
            default:
                return R.string.video_quality_auto;
        }
    }

    /** No video is kept on the device here: players stream only. */
    public static boolean isCacheEnabled() {
        return false;
    }

    /**
     * The adaptive stream when the video has one; else the best file up to 720p on Wi-Fi, 360p on
     * another network, or 480p at the first start; else the lowest file there is.
     */
    public static int selectQuality(VideoFile video, AtomicBoolean firstStart, int connectionType) {
        if (video.hlsUrl != null) {
            return -1;
        }
        int max = connectionType == ConnectivityManager.TYPE_WIFI ? WIFI_MAX
                : firstStart.getAndSet(false) ? FIRST_START_MOBILE_MAX : MOBILE_MAX;
        for (int slot = max; slot >= 0; slot--) {
            if (getUrl(video, slot) != null) {
                return slot;
            }
        }
        for (int slot = max + 1; slot <= 6; slot++) {
            if (getUrl(video, slot) != null) {
                return slot;
            }
        }
        return -1;
    }

    /** The slot's address; null when the video has none for it. */
    public static String getUrl(VideoFile video, int slot) {
        switch (slot) {
            case -1:
                return video.hlsUrl != null ? video.hlsUrl : video.urlMp4;
            case 0:
                return video.url240;
            case 1:
                return video.url360;
            case 2:
                return video.url480;
            case 3:
                return video.url720;
            case 4:
                return video.url1080;
            case 5:
                return video.url1440;
            case 6:
                return video.url2160;
            default:
                return null;
        }
    }
}
