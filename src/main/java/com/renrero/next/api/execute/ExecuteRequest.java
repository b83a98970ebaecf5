/*
 * Base for requests whose answer is one page object read into an ExtendedUserProfile.
 * parseResponse runs in a fixed order. createProfile supplies the subclass's profile object, then
 * the shared fields are read from "response". parseProfile is called last with the same page
 * object, so a subclass can overwrite or add to what was set. Subclasses pass the method name and
 * the page id to the constructor.
 */
package com.renrero.next.api.execute;

import com.vk.api.base.ApiRequest;
import com.vk.dto.stories.model.GetStoriesResponse;
import com.renrero.next.api.ExtendedUserProfile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A page's full profile in one call (an execute method). The answer is the page's object with its
 * section counters, the viewer's relation to the page, the page's stories, its overview items (a
 * picture, a text with links, a count and where it leads) and a community's app buttons; createProfile makes
 * the kind of profile and parseProfile reads the page's own fields.
 */
public abstract class ExecuteRequest extends ApiRequest<ExtendedUserProfile> {
    /** The page's id as the caller gave it. */
    protected final int uid;

    protected ExecuteRequest(int uid, String method) {
        super(method);
        this.uid = uid;
    }

    protected abstract ExtendedUserProfile createProfile();

    public abstract void parseProfile(ExtendedUserProfile profile, JSONObject json) throws JSONException;

    @Override
    public ExtendedUserProfile parseResponse(JSONObject json) throws Exception {
        JSONObject page = json.getJSONObject("response");
        ExtendedUserProfile profile = createProfile();
        // This is set on the user object that createProfile supplied. A subclass that replaces
        // profile.user in parseProfile, as GetFullProfile does, discards this assignment along
        // with that object.
        profile.user.uid = uid;
        profile.screenName = page.optString("screen_name");
        JSONObject counters = page.optJSONObject("counters");
        if (counters != null) {
            // Every key of counters is copied. A value that is not a number becomes 0 through
            // optInt.
            for (Iterator<String> names = counters.keys(); names.hasNext(); ) {
                String name = names.next();
                profile.counters.put(name, counters.optInt(name));
            }
        }
        profile.isFavorite = page.optInt("is_favorite") == 1;
        profile.newsHidden = page.optInt("is_hidden_from_feed") == 1;
        profile.postsSubscribed = page.optInt("is_subscribed") == 1;
        profile.postponedCount = page.optInt("postponed_count");
        profile.suggestedCount = page.optInt("suggested_count");
        profile.canUploadVideo = page.optInt("can_upload_video") == 1;
        JSONObject stories = page.optJSONObject("stories");
        // stories is an empty list when the page has none, so it is never null after this line.
        profile.stories = stories != null ? new GetStoriesResponse(stories).containers : new ArrayList<>();
        JSONArray overview = page.optJSONArray("overview_items");
        // overviewItems is assigned only when the array is present. Otherwise it keeps whatever
        // the profile from createProfile held.
        if (overview != null) {
            profile.overviewItems = new ArrayList<>();
            for (int i = 0; i < overview.length(); i++) {
                JSONObject o = overview.getJSONObject(i);
                ExtendedUserProfile.OverviewItem item = new ExtendedUserProfile.OverviewItem();
                item.imageUrl = o.optString("image_url");
                item.text = o.optString("text");
                item.count = o.optInt("count");
                // action is null when the key is missing, whereas the other item fields become
                // empty strings or 0 through optString and optInt.
                item.action = o.has("action") ? o.getString("action") : null;
                item.url = o.optString("url");
                profile.overviewItems.add(item);
            }
        }
        JSONArray buttons = page.optJSONArray("app_buttons");
        // Buttons are appended to appButtons rather than assigned, so the profile from
        // createProfile must already hold a non-null list.
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            JSONObject b = buttons.getJSONObject(i);
            ExtendedUserProfile.AppButton button = new ExtendedUserProfile.AppButton();
            button.id = b.optInt("id");
            button.title = b.optString("title");
            JSONArray images = b.optJSONArray("images");
            for (int j = 0; images != null && j < images.length(); j++) {
                ExtendedUserProfile.AppButton.Image image = new ExtendedUserProfile.AppButton.Image();
                image.url = images.getJSONObject(j).optString("url");
                image.width = images.getJSONObject(j).optInt("width");
                button.images.add(image);
            }
            profile.appButtons.add(button);
        }
        // parseProfile runs last so it can overwrite shared fields. For example, GetFullProfile
        // rereads screen_name and falls back to the value set above.
        parseProfile(profile, page);
        return profile;
    }
}
