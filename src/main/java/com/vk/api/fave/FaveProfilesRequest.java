package com.vk.api.fave;

import com.vk.dto.articles.AMP;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ListApiRequest;

import org.json.JSONObject;

/**
 * fave.getLinks: a page of the links the user keeps in favourites, each as a row of the favourites' profile list (its
 * title, picture and url, its link id under the "id" extra and, for a link with a light version, that under "amp").
 */
public final class FaveProfilesRequest extends ListApiRequest<UserProfile> {
    public FaveProfilesRequest(int offset, int count) {
        super("fave.getLinks", FaveProfilesRequest::parseLink);
        putParam("offset", offset).putParam("count", count);
    }

    static UserProfile parseLink(JSONObject json) {
        UserProfile profile = new UserProfile();
        profile.fullName = json.optString("title");
        profile.photo = json.optString("photo_100", null);
        profile.url = json.optString("url");
        profile.extras.putString("id", json.optString("id"));
        JSONObject amp = json.optJSONObject("amp");
        if (amp != null)
            profile.extras.putParcelable("amp", new AMP(amp));
        return profile;
    }
}
