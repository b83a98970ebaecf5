package com.vk.music.utils;

import android.content.Context;

import com.renrero.next.R;
import com.renrero.next.audio.MusicTrack;
import com.vk.core.util.ToastUtils;

/**
 * Stand-in for the bridge to the companion music app, which opens tracks and playlists for accounts whose music is
 * restricted here. That app is another program and is on no machine here, so it is never installed and each open
 * tells the user so.
 */
public final class BoomHelper {

    /** Where an open was asked for. */
    public enum From {
        PLAYER, MENU, PLAYLIST, SUBSCRIPTION
    }

    public static boolean isInstalled() {
        return false;
    }

    public static void openBoom(Context context, From from) {
        ToastUtils.show(R.string.music_companion_app_missing);
    }

    public void open(Context context, MusicTrack track, From from) {
        openBoom(context, from);
    }

    public void openInBoom(Context context, int playlistId, int ownerId, String accessKey, From from) {
        openBoom(context, from);
    }
}
