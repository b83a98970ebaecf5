package com.renrero.next.mods.audio;

import com.vk.music.model.MusicDataSource;

/**
 * The mod's hook into the music pages. It keeps no saved copy of a page, so a page that fails to load is
 * reported as failed.
 */
public class AudioMod {

    /** True when the mod filled the model from a saved copy; the load then counts as done. */
    public static boolean loadSaved(MusicDataSource model) {
        return false;
    }
}
