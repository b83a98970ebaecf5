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
        param("owner_id", ownerId);
        param("poll_id", pollId);
        // The boolean is sent as 1 or 0.
        param("is_board", isBoard ? 1 : 0);
        param("extended", 1);
        // Asks for friends_count 3, each friend with two photo sizes and names in nominative case.
        param("friends_count", 3);
        param("friends_fields", "photo_50,photo_100");
        param("friends_name_case", "nom");
    }

    /**
     * Parse failures are logged under tag vk and return null instead of throwing.
     */
    private static PollAttachment parsePoll(JSONObject r)
    {
        try
        {
            return new PollAttachment(r.getJSONObject("response"));
        }
        catch (Exception e)
        {
            L.logWarning("vk", e);
            return null;
        }
    }

    @Override
    public final PollAttachment parse(JSONObject r) throws Exception
    {
        return parsePoll(r);
    }
}
