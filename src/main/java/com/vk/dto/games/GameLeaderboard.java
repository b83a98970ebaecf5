/*
 * Holds one leaderboard row read from JSON, with the place, the points-or-level mode and the
 * resolved user supplied by the caller. It passes between Android components as a Parcelable.
 */
package com.vk.dto.games;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrero.next.UserProfile;

import org.json.JSONObject;

/**
 * One row of a game's leaderboard: the player, their score (points, or else the level reached) and their place.
 */
public final class GameLeaderboard implements Parcelable {
    public int userId;
    public UserProfile user;
    public int score;
    public int place;
    public boolean isPoints;

    /**
     * Only userId and score come from the JSON; the place is whatever the caller counted.
     */
    public GameLeaderboard(JSONObject json, int place, boolean isPoints, UserProfile user) {
        this.userId = json.optInt("user_id");
        this.score = json.optInt("score");
        this.place = place;
        this.isPoints = isPoints;
        this.user = user;
    }

    /**
     * Reads in exactly the order writeToParcel writes, with isPoints as 1 or 0; changing one order
     * without the other corrupts every row.
     */
    private GameLeaderboard(Parcel in) {
        userId = in.readInt();
        user = in.readParcelable(UserProfile.class.getClassLoader());
        score = in.readInt();
        place = in.readInt();
        isPoints = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(userId);
        out.writeParcelable(user, flags);
        out.writeInt(score);
        out.writeInt(place);
        out.writeInt(isPoints ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameLeaderboard> CREATOR = new Creator<GameLeaderboard>() {
        @Override
        public GameLeaderboard createFromParcel(Parcel in) {
            return new GameLeaderboard(in);
        }

        @Override
        public GameLeaderboard[] newArray(int size) {
            return new GameLeaderboard[size];
        }
    };
}
