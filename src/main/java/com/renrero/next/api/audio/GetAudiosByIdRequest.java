/*
 * Fetches tracks by id through "audio.getById". It sends every id in one comma-joined "audios"
 * parameter and turns each element of the response array into a MusicTrack.
 */
package com.renrero.next.api.audio;

import android.text.TextUtils;

import com.vk.api.base.ApiRequest;
import com.renrero.next.audio.MusicTrack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GetAudiosByIdRequest extends ApiRequest
{
    public GetAudiosByIdRequest(final List<String> ids)
    {
        super("audio.getById");
        // Ids are joined in the order given, so ["x", "y"] is sent as "x,y".
        putParam("audios", TextUtils.join(",", ids));
    }

    @Override
    public final Object parseResponse(final JSONObject r) throws Exception
    {
        return parseTracks(r);
    }

    private static ArrayList<MusicTrack> parseTracks(final JSONObject r)
    {
        try
        {
            final ArrayList<MusicTrack> tracks = new ArrayList<>();
            // A missing or non-array response gives an empty list. A malformed element aborts the
            // whole parse and returns null, so callers must handle both outcomes.
            final JSONArray resp = r.optJSONArray("response");
            if (resp != null)
            {
                for (int i = 0; i < resp.length(); ++i)
                {
                    final JSONObject j = resp.getJSONObject(i);
                    tracks.add(new MusicTrack(j));
                }
            }
            return tracks;
        }
        catch (Exception ex)
        {
            return null;
        }
    }
}
