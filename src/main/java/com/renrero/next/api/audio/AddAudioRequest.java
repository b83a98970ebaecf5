/*
 * Builds an "audio.add" call that adds the given track to the user's audio, sending its owner, id
 * and access key plus the player's ref, and reads back an integer result.
 */
package com.renrero.next.api.audio;

import com.vk.api.base.ApiRequest;
import com.renrero.next.audio.MusicTrack;
import com.renrero.next.audio.player.MediaPlayerHelperI;

import org.json.JSONObject;

public final class AddAudioRequest extends ApiRequest
{
    public AddAudioRequest(final MusicTrack audio, final MediaPlayerHelperI.PlayerCallback player)
    {
        super("audio.add");
        putParam("owner_id", audio.ownerId);
        putParam("audio_id", audio.id);
        putParam("access_key", audio.accessKey);
        putParam("ref", player.getRef());
    }

    @Override
    public final Object parseResponse(final JSONObject r) throws Exception
    {
        return parseResponseOrZero(r);
    }

    /**
     * Reads the integer under "response". If the key is missing or not an int, getInt throws, and
     * the method returns 0 instead of passing the exception to the caller.
     */
    private static Integer parseResponseOrZero(final JSONObject r)
    {
        try
        {
            return r.getInt("response");
        }
        catch (Exception ex)
        {
            return 0;
        }
    }
}
