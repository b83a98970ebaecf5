package com.renrero.next.api.adsint;

import com.vk.api.base.ApiRequest;

import org.json.JSONObject;

/**
 * Hides an ad, or every ad of its source, from the user's feed (adsint.hideAd); true when done.
 */
public final class AdsintHideAd extends ApiRequest<Boolean> {

    /** What is hidden: the one ad, or its source's ads. */
    public enum ObjectType {
        ad, source
    }

    public AdsintHideAd(int adId, ObjectType objectType) {
        super("adsint.hideAd");
        putParam("ad_id", adId);
        putParam("object_type", objectType.name());
    }

    /** The request as it is sent: the ad network takes no further options here. */
    public AdsintHideAd withMethod() {
        return this;
    }

    @Override
    public Boolean parseResponse(JSONObject json) {
        return json.optInt("response") == 1;
    }
}
