package com.renrero.next.api.photos;

import android.util.SparseArray;

import com.vk.api.base.ApiRequest;
import com.vk.dto.photo.Photo;
import com.vk.dto.photo.TaggedPhoto;
import com.renrero.next.UserProfile;
import com.renrero.next.data.VKList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's photos screen in one call (execute.getTaggedPhotos): the tags waiting for the user's answer
 * (photos.getNewTags, with who placed them) and a page of the photos the user is tagged in, as GetUserPhotos
 * asks for them.
 */
public final class GetTaggedPhotosRequest extends ApiRequest<GetTaggedPhotosRequest.GetTaggedPhotosResponse> {
    public GetTaggedPhotosRequest(int offset, int count) {
        super("execute.getTaggedPhotos");
        putParam("offset", offset).putParam("count", count).putParam("extended", 1).putParam("sort", "desc").putParam("photo_sizes", 1);
    }

    @Override
    public GetTaggedPhotosResponse parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        GetTaggedPhotosResponse result = new GetTaggedPhotosResponse();
        result.photos = new VKList<>(response.getJSONObject("new_tags"), TaggedPhoto::new);
        result.total = new VKList<>(response.getJSONObject("user_photos"), Photo.PARSER);
        JSONArray profiles = response.optJSONArray("profiles");
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            UserProfile profile = new UserProfile(profiles.getJSONObject(i));
            result.profiles.put(profile.uid, profile);
        }
        return result;
    }

    public static final class GetTaggedPhotosResponse {
        /** The new tags, their count the number waiting. */
        public VKList<TaggedPhoto> photos;
        /** The page of photos the user is tagged in, its count all of them. */
        public VKList<Photo> total;
        /** Who placed the new tags, by id. */
        public final SparseArray<UserProfile> profiles = new SparseArray<>();
    }
}
