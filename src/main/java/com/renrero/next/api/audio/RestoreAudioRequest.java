package com.renrero.next.api.audio;

import com.renrero.next.audio.MusicTrack;
import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Brings back a track just deleted from the user's music; answers its audio id.
 */
public final class RestoreAudioRequest extends ApiRequest<Integer> {

    public RestoreAudioRequest(MusicTrack track) {
        super("audio.restore");
        putParam("owner_id", track.ownerId);
        putParam("audio_id", track.id);
    }

    @Override
    public Integer parseResponse(JSONObject json) throws Exception {
        return json.getJSONObject("response").getInt("id");
    }
}
