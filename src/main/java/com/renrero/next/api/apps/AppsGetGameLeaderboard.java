/*
 * Sends apps.getLeaderboard for one ApiApplication, choosing the score kind from its
 * leaderboardType, and turns the answer into a LeaderboardData. Each item becomes a
 * GameLeaderboard row with its place and the profile found by its user_id, and the signed-in
 * user's row supplies the score. LeaderboardData is Parcelable, so it can travel inside an Intent
 * or Bundle, and its fields are written and read back in the same order.
 */
package com.renrero.next.api.apps;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.vk.api.base.ApiRequest;
import com.vk.dto.games.GameLeaderboard;
import com.renrero.next.UserProfile;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.ApiApplication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * apps.getLeaderboard: a game's leaderboard among the player and their friends, best first, by the game's kind of
 * score (leaderboardType 2: points, else levels), with the players' profiles.
 */
public final class AppsGetGameLeaderboard extends ApiRequest<AppsGetGameLeaderboard.LeaderboardData> {
    /**
     * Kept so that the parse can put the same object into the result and apply the same score-kind
     * test to each row.
     */
    private final ApiApplication app;

    public AppsGetGameLeaderboard(ApiApplication app) {
        super("apps.getLeaderboard");
        this.app = app;
        putParam("app_id", app.id);
        // leaderboardType 2 asks for points and any other value for level; the rows below use the
        // same test, so the request and the parse agree.
        putParam("type", app.leaderboardType == 2 ? "points" : "level");
        putParam("extended", 1);
        putParam("fields", "photo_100");
    }

    @Override
    public LeaderboardData parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        SparseArray<UserProfile> users = new SparseArray<>();
        JSONArray profiles = response.optJSONArray("profiles");
        // Profiles are optional; a row whose user is not in the map gets a null profile.
        for (int i = 0; profiles != null && i < profiles.length(); i++) {
            UserProfile user = new UserProfile(profiles.getJSONObject(i));
            users.put(user.uid, user);
        }
        LeaderboardData data = new LeaderboardData();
        data.application = app;
        JSONArray items = response.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // i + 1 is the place, taken from the server's order: the first item is place 1, the
            // third place 3.
            GameLeaderboard row = new GameLeaderboard(item, i + 1, app.leaderboardType == 2, users.get(item.optInt("user_id")));
            data.leaderboard.add(row);
            // If the signed-in user has no row, score stays 0; if they had several, the last one
            // would win.
            if (AuthManager.isCurrentUser(row.userId)) data.score = row.score;
        }
        return data;
    }

    /** The leaderboard the dialog shows: the game, its rows, the player's own score and the result the game reported. */
    public static final class LeaderboardData implements Parcelable {
        public ApiApplication application;
        public ArrayList<GameLeaderboard> leaderboard = new ArrayList<>();
        public int score;
        public int rank;

        public LeaderboardData() {
        }

        /**
         * Reads in exactly the order writeToParcel writes: application, rows, score, rank;
         * changing one side without the other breaks the read.
         */
        private LeaderboardData(Parcel in) {
            application = in.readParcelable(ApiApplication.class.getClassLoader());
            // Appends into the list the field initializer already created.
            in.readTypedList(leaderboard, GameLeaderboard.CREATOR);
            score = in.readInt();
            rank = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(application, flags);
            out.writeTypedList(leaderboard);
            out.writeInt(score);
            out.writeInt(rank);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android calls this to rebuild a LeaderboardData from a Parcel.
         */
        public static final Creator<LeaderboardData> CREATOR = new Creator<LeaderboardData>() {
            @Override
            public LeaderboardData createFromParcel(Parcel in) {
                return new LeaderboardData(in);
            }

            @Override
            public LeaderboardData[] newArray(int size) {
                return new LeaderboardData[size];
            }
        };
    }
}
