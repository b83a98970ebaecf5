package com.vk.api.users;

import com.renrero.next.RequestUserProfile;
import com.renrero.next.UserProfile;
import com.renrero.next.data.VKList;
import com.vk.api.base.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The people near the given place (users.getNearby): the caller is placed there too, for as long as the timeout, so
 * that others near by find the caller. Each is a request row: one already a friend is marked so, the count of mutual
 * friends is told by the factory's text.
 */
public final class UsersGetNearby extends ApiRequest<VKList<RequestUserProfile>> {

    /** What the rows need from the app: the friends list, the mutual-friends label and who is online. */
    public interface FriendsFactory {
        String getMutualFriendsText(int count);

        java.util.ArrayList<UserProfile> getFriends();

        boolean isOnline(RequestUserProfile profile);
    }

    private final FriendsFactory factory;

    /** radius is the API's step (1 to 4, from 300 m to 150 km), timeout the seconds the caller stays findable. */
    public UsersGetNearby(double latitude, double longitude, int accuracy, int radius, int timeout, FriendsFactory factory) {
        super("users.getNearby");
        this.factory = factory;
        putParam("latitude", Double.toString(latitude));
        putParam("longitude", Double.toString(longitude));
        putParam("accuracy", accuracy);
        putParam("radius", radius);
        putParam("timeout", timeout);
        putParam("fields", "online,photo_100,photo_50,common_count");
    }

    @Override
    public VKList<RequestUserProfile> parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        Set<Integer> friends = new HashSet<>();
        for (UserProfile friend : factory.getFriends()) friends.add(friend.uid);
        VKList<RequestUserProfile> list = new VKList<>();
        JSONArray items = response.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject user = items.getJSONObject(i);
            RequestUserProfile profile = new RequestUserProfile(new UserProfile(user));
            profile.isFriend = friends.contains(profile.uid);
            int common = user.optInt("common_count");
            if (common > 0) profile.secondaryInfo = factory.getMutualFriendsText(common);
            list.add(profile);
        }
        return list;
    }
}
