/*
 * Loads one poll by owner and poll id, also asking for extended data and a friends_count of 3,
 * with names in the nominative case and two photo sizes, then builds a PollAttachment from the
 * "response" object. On any parse error parsePoll passes it to L.logWarning and returns null.
 */
package com.renrero.next.api.polls;

import com.vk.api.base.ApiRequest;
import com.renrero.next.attachments.PollAttachment;
import com.renrero.next.utils.L;

import org.json.JSONObject;

public final class GetPoll extends ApiRequest<PollAttachment>
{
    public GetPoll(int ownerId, int pollId, boolean isBoard)
    {
        super("polls.getById");
        putParam("owner_id", ownerId);
        putParam("poll_id", pollId);
        // A board poll sends 1; 0 is left out, as the request base leaves out zeros.
        putParam("is_board", isBoard ? 1 : 0);
        putParam("extended", 1);
        putParam("friends_count", 3);
        putParam("friends_fields", "photo_50,photo_100");
        putParam("friends_name_case", "nom");
    }

    private static PollAttachment parsePoll(JSONObject r)
    {
        try
        {
            // An exception thrown by the PollAttachment constructor is caught here as well, so the
            // caller gets null rather than an exception.
            return new PollAttachment(r.getJSONObject("response"));
        }
        catch (Exception e)
        {
            L.logWarning("vk", e);
            return null;
        }
    }

    @Override
    public final PollAttachment parseResponse(JSONObject r)
    {
        return parsePoll(r);
    }
}
