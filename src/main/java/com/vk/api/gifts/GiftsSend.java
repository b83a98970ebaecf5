package com.vk.api.gifts;

import android.content.Context;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.CatalogedGift;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends a gift from the catalogue to the users, with a message; an anonymous gift hides the
 * sender's name and message from everyone but the recipient (privacy 2). The guid keeps a repeated
 * send of the same gift from being charged twice.
 */
public final class GiftsSend extends ApiRequest<GiftsSend.Result> {

    public GiftsSend(Context context, int guid, List<Integer> userIds, CatalogedGift gift, CharSequence message, boolean anonymous) {
        super("gifts.send");
        putParam("user_ids", userIds);
        putParam("gift_id", gift.gift.id);
        putParam("guid", guid);
        putParam("message", message.toString());
        putParam("privacy", anonymous ? 2 : 0);
    }

    @Override
    public Result parseResponse(JSONObject json) throws Exception {
        return new Result(json.getJSONObject("response"));
    }

    public static final class Result {
        public final int withdrawnVotes;
        public final int[] userIds;

        Result(JSONObject response) {
            withdrawnVotes = response.optInt("withdrawn_votes");
            JSONArray ids = response.optJSONArray("user_ids");
            userIds = new int[ids == null ? 0 : ids.length()];
            for (int i = 0; i < userIds.length; i++)
                userIds[i] = ids.optInt(i);
        }
    }
}
