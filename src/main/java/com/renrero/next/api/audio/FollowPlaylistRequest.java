/*
 * Follows a playlist through "audio.followPlaylist", sending its id, owner and the player's ref,
 * and wraps the reply in a PlaylistLink.
 */
package com.renrero.next.api.audio;

import com.vk.api.base.ApiRequest;
import com.vk.music.dto.PlaylistLink;
import com.renrero.next.audio.player.MediaPlayerHelperI;

import org.json.JSONObject;

public final class FollowPlaylistRequest extends ApiRequest<PlaylistLink> {

    public FollowPlaylistRequest(int playlistId, int ownerId, String accessKey, MediaPlayerHelperI.PlayerCallback player) {
        super("audio.followPlaylist");
        putParam("playlist_id", playlistId);
        putParam("owner_id", ownerId);
        putParam("ref", player.getRef());
        // access_key is added only when one is given.
        if (accessKey != null)
            putParam("access_key", accessKey);
    }

    @Override
    public final PlaylistLink parseResponse(final JSONObject r) throws Exception {
        // optJSONObject returns null instead of throwing when response is absent, and that null is
        // handed to the PlaylistLink constructor.
        return new PlaylistLink(r.optJSONObject("response"));
    }
}
