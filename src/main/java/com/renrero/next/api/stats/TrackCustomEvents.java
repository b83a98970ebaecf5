/*
 * Sends a JSON array of custom events to stats.trackCustomEvents as one serialized string
 * parameter.
 */
package com.renrero.next.api.stats;

import com.renrero.next.api.BooleanApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TrackCustomEvents extends BooleanApiRequest
{
    public TrackCustomEvents(JSONArray events)
    {
        super("stats.trackCustomEvents");
        // events must not be null, because toString is called on it directly.
        putParam("events", events.toString());
    }

    /**
     * Both parse overrides ignore the response body and report true whenever a response reaches
     * them.
     */
    @Override
    public final Boolean parse(JSONObject r) throws Exception
    {
        return true;
    }

    @Override
    public final Boolean parseBoolean(JSONObject r)
    {
        return true;
    }
}
