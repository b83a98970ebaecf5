package com.vk.api.gifts;

import android.content.Context;

import com.vk.api.base.ApiRequest;
import com.renrero.next.api.models.CatalogedGift;

import org.json.JSONObject;

/**
 * The gift that gives a sticker pack, as the gift catalogue offers it, with the user's balance in
 * votes. The method's name is read from the class's own name (its callers tell no other).
 */
public final class GetCatalogedGift extends ApiRequest<GetCatalogedGift.Result> {

    public GetCatalogedGift(Context context, int stickersProductId) {
        super("gifts.getCatalogedGift");
        putParam("product_id", stickersProductId);
    }

    @Override
    public Result parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        return new Result(new CatalogedGift(response.getJSONObject("gift")), response.optInt("balance"));
    }

    public static final class Result {
        public final CatalogedGift gift;
        public final int votes;

        Result(CatalogedGift gift, int votes) {
            this.gift = gift;
            this.votes = votes;
        }
    }
}
