package com.renrero.next.audio.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.media.AudioManager;

import java.io.Closeable;
import java.io.IOException;

/**
 * Small helpers of the audio code: system services, intent actions, closing, and the transform that keeps cached
 * audio files from being plain copies of the tracks.
 */
public final class AudioUtils {
    private AudioUtils() {
    }

    public static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static DownloadManager getDownloadManager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * An intent action of a component: its class name and the command, "a.b.Service.PLAY".
     */
    public static String action(Class<?> cls, String name) {
        return cls.getName() + "." + name;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * "Name{key=value, ...}" from pairs of keys and values.
     */
    public static String toStringOf(Object object, Object... keysAndValues) {
        StringBuilder sb = new StringBuilder(object.getClass().getSimpleName()).append('{');
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(keysAndValues[i]).append('=').append(keysAndValues[i + 1]);
        }
        return sb.append('}').toString();
    }

    /**
     * Turns bytes of a cached file around in place: each byte is mixed with a mask from its offset in the file, so
     * the same call on the written bytes gives the track back.
     */
    public static void transformBytes(byte[] buffer, int offset, int length, long position) {
        for (int i = 0; i < length; i++) {
            buffer[offset + i] ^= (byte) ((position + i) * 0x9E + 0x5B);
        }
    }
}
