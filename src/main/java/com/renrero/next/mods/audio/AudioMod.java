package com.renrero.next.mods.audio;

import android.content.Context;

import com.vk.music.model.MusicDataSource;
import com.renrero.next.audio.MusicTrack;

/**
 * The mod's hook into the music pages. It keeps no saved copy of a page, so a page that fails to load is
 * reported as failed.
 */
public class AudioMod {

    /** True when the mod filled the model from a saved copy; the load then counts as done. */
    public static boolean loadSaved(MusicDataSource model) {
        return false;
    }

    /** Adds the mod's own actions to a track's menu (TrackMenuDialog.TrackActionMenu); it has none. */
    public static void injectAudioMenu(Object menu, MusicTrack track) {
    }

    /** Told of every action picked in a track's menu before the menu handles it; it takes none. */
    public static void interceptAudioMenuClick(Context context, MusicTrack track, int actionId) {
    }
}
