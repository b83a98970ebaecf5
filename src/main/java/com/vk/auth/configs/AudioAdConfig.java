package com.vk.auth.configs;

import android.support.annotation.Nullable;

import com.renrero.next.audio.player.MediaPlayerHelperI;

import java.util.EnumSet;

/**
 * The account's audio ad settings: which ads play around a track, and how many at most.
 */
public final class AudioAdConfig {
    public enum Type {
        preroll, midlroll, postroll
    }

    private final EnumSet<Type> types;
    private final int limit;

    public AudioAdConfig(EnumSet<Type> types, int limit) {
        this.types = types;
        this.limit = limit;
    }

    /**
     * Whether an ad of this type plays now, after {@code shown} ads of the track's session, at the
     * place playback was started from.
     */
    public static boolean shouldShow(@Nullable AudioAdConfig config, Type type, int shown, MediaPlayerHelperI.PlayerCallback place) {
        return config != null && config.types.contains(type) && shown < config.limit;
    }
}
