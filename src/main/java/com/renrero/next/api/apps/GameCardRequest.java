/*
 * Sends apps.getGameCard for one game and sorts the answer into an AppData. Profiles are indexed
 * by id once and shared by the requests, friends, leaderboard and feed, and the game itself is the
 * only entry in the apps map the requests get. Requests are checked against those stored locally
 * through DatabaseHelper for this app: the ones found go to otherRequests, the rest to
 * newRequests. Because the parse reads that database, its cost and result depend on local state as
 * well as the answer.
 */
package com.renrero.next.api.apps;

import android.util.SparseArray;

import com.vk.core.util.AppContextHolder;
import com.vk.api.base.ApiRequest;
import com.vk.dto.games.GameFeedEntry;
import com.vk.dto.games.GameLeaderboard;
import com.vk.dto.games.GameRequest;
import com.renrero.next.UserProfile;
import com.renrero.next.data.ApiApplication;
import com.renrero.next.data.db.DatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * apps.getGameCard: what a game's card shows: the game, its requests to the user (those not seen yet, by the local
 * game_requests table, come first), the friends who play it, its leaderboard, its feed and whether the user is in
 * the game's community.
 */
public final class GameCardRequest extends ApiRequest<GameCardRequest.AppData> {

    public GameCardRequest(int appId) {
        super("apps.getGameCard");
        putParam("app_id", appId);
        putParam("fields", "photo_100,sex");
    }

    @Override
    public AppData parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        AppData data = new AppData();
        data.app = new ApiApplication(response.getJSONObject("app"));
        // Holds only this card's game, so every request resolves its app to it.
        SparseArray<ApiApplication> apps = new SparseArray<>();
        apps.put(data.app.id, data.app);
        SparseArray<UserProfile> users = new SparseArray<>();
        JSONArray profiles = response.optJSONArray("profiles");
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            UserProfile user = new UserProfile(profiles.getJSONObject(i));
            users.put(user.uid, user);
        }
        // Requests stored for this app; contains below matches them through GameRequest.equals.
        List<GameRequest> seen = DatabaseHelper.getInstance(AppContextHolder.context).getGameRequests(data.app.id, null);
        JSONArray requests = response.optJSONArray("requests");
        for (int i = 0; requests != null && i < requests.length(); i++) {
            GameRequest request = new GameRequest(requests.getJSONObject(i), users, apps);
            // processed decides which of the two lists the request joins.
            request.processed = seen.contains(request);
            (request.processed ? data.otherRequests : data.newRequests).add(request);
            // An unseen request of type 2 also goes to notifyRequests, so it sits in two lists at
            // once.
            if (!request.processed && request.type == 2) {
                data.notifyRequests.add(request);
            }
        }
        JSONArray friends = response.optJSONArray("friends");
        for (int i = 0; friends != null && i < friends.length(); i++) {
            // Friend ids without a profile in the answer are skipped.
            UserProfile friend = users.get(friends.getInt(i));
            if (friend != null) {
                data.friends.add(friend);
            }
        }
        JSONArray leaderboard = response.optJSONArray("leaderboard");
        for (int i = 0; leaderboard != null && i < leaderboard.length(); i++) {
            JSONObject row = leaderboard.getJSONObject(i);
            // Place i + 1, points when leaderboardType is 2, and a profile that may be null; the
            // feed, unlike this, drops entries without one.
            data.leaderboard.add(new GameLeaderboard(row, i + 1, data.app.leaderboardType == 2, users.get(row.optInt("user_id"))));
        }
        JSONArray feed = response.optJSONArray("feed");
        for (int i = 0; feed != null && i < feed.length(); i++) {
            JSONObject entry = feed.getJSONObject(i);
            UserProfile user = users.get(entry.optInt("user_id"));
            // Feed entries whose user has no profile are dropped.
            if (user != null) {
                data.feed.add(new GameFeedEntry(entry, user, data.app));
            }
        }
        // Reads false when "is_member" is absent.
        data.groupInfo = response.optBoolean("is_member");
        return data;
    }

    public static final class AppData {
        public ApiApplication app;
        public final ArrayList<GameRequest> newRequests = new ArrayList<>();
        public final ArrayList<GameRequest> notifyRequests = new ArrayList<>();
        public final ArrayList<GameRequest> otherRequests = new ArrayList<>();
        public final ArrayList<UserProfile> friends = new ArrayList<>();
        public final ArrayList<GameLeaderboard> leaderboard = new ArrayList<>();
        public final ArrayList<GameFeedEntry> feed = new ArrayList<>();
        /** The user is in the game's community. */
        public boolean groupInfo;
    }
}
