package com.renrero.next.audio;

import com.renrero.next.audio.player.PlayerTrack;

import java.io.IOException;

/**
 * The address a track is fetched from, by its full id ("owner_id" + "_" + "id"), for a play address that carries
 * only the id.
 */
public final class AudioUrlResolver {
    private AudioUrlResolver() {
    }

    public static String resolve(String mid) throws IOException {
        for (PlayerTrack track : AudioFacade.getPlayerTracks()) {
            if (track.getFullId().equals(mid) && track.url != null) {
                return track.url;
            }
        }
        throw new IOException("no address for track " + mid);
    }
}
