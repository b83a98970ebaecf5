/*
 * Sends "audio.deletePlaylist" for the playlist with the given id and owner, with no parsed
 * result.
 */
package com.renrero.next.api.audio;

import com.renrero.next.api.ResultlessApiRequest;

public final class DeletePlaylistRequest extends ResultlessApiRequest {
    public DeletePlaylistRequest(int id, int ownerId) {
        super("audio.deletePlaylist");
        putParam("playlist_id", id);
        putParam("owner_id", ownerId);
    }
}
