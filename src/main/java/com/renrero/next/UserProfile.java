package com.renrero.next;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.renrero.next.data.JsonParser;
import com.vk.core.serialize.Serializer;

import com.vk.dto.common.VerifyInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the API describes one (users.get and the lists of users other methods return).
 */
public class UserProfile implements Serializer.StreamParcelable {
    public static final JsonParser<UserProfile> PARSER = new JsonParser<UserProfile>() {
        @Override
        public UserProfile parse(JSONObject json) throws JSONException {
            return new UserProfile(json);
        }
    };
    public static final Serializer.Creator<UserProfile> CREATOR = new Serializer.Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        /** Reads what serializeTo wrote: the profile parcelled inside a Bundle. */
        @Override
        public UserProfile createFromSerializer(Serializer s) {
            return s.readBundle(UserProfile.class.getClassLoader()).getParcelable("profile");
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    public int uid;
    public String firstName;
    public String lastName;
    public String fullName;
    public String photo;
    /** 0 offline, 1 online, 2 online from a phone. */
    public int online;
    /** 0 none, 1 a request sent, 2 a request received, 3 friends. */
    public int friendStatus;
    /** The friend lists the user is in, a bit per list id. */
    public int listsMask;
    /** Whether a friend request may be sent (else the user can only be followed). */
    public boolean canAddFriend;
    /** Whether the user takes private messages from the viewer. */
    public boolean canWritePrivateMessage;
    public boolean female;
    public VerifyInfo verifyInfo = new VerifyInfo(false);
    /** Whether the user keeps the profile from those not signed in. */
    public boolean isHidden;
    /** Whether the user follows this person: 0 no, 1 yes, 2 and -2 while a follow or an unfollow is on its way. */
    public int subscriptionStatus;
    /** Whether the user turned off the notices of this user's broadcasts. */
    public boolean notificationsBlocked;
    /** Further fields that some lists ask for, such as first_name_gen. */
    public Bundle extra = new Bundle();
    /** Whether the row of a list that picks users is checked. */
    public boolean checked;
    /** The header of the people list's section that the row opens, if it opens one. */
    public String sectionName;
    /** The line under the name in a community's admin lists (a manager's role, a link's description). */
    public String info;
    /** A community's link shown as a row: its id, address, title, description and 1 when its title may be edited. */
    public int id;
    public String url;
    public String name;
    public String description;
    public int type;
    /** The name with the verified badge, made once by the row that shows it. */
    private CharSequence nameWithBadge;
    /** A page's further values by name: the plain fields of its own answer, and what a list keeps with a row. */
    public Extras extras = new Extras();

    /** The user's status line and e-mail address, where a list keeps them (none of the API's answers read here do). */
    public String status;
    public String email;
    /** The page's short address name, where an answer gives it. */
    public String screenName;

    /** Set by the search's results: whether the user is a friend (friend status 1 or 3). */
    public boolean isFriend;

    /** Whether the user's gifts may be looked at. */
    public boolean canSeeGifts;
    /** The name in the genitive ("Anna's"), as the answer gives it; the plain name otherwise. */
    public String fullNameGen;
    /** The birthday as the answer gives it: "day.month", or "day.month.year"; null when hidden. */
    public String bdate;

    public UserProfile() {
    }

    /** A community as a profile: its negative id, name and picture. */
    public UserProfile(com.renrero.next.api.models.Group group) {
        uid = -group.id;
        fullName = group.name;
        photo = group.photo;
    }

    public boolean isFemale() {
        return female;
    }

    public CharSequence getNameWithBadge() {
        return nameWithBadge;
    }

    public void setNameWithBadge(CharSequence nameWithBadge) {
        this.nameWithBadge = nameWithBadge;
    }

    /** Where the user lives (the city a search gave); null where not given. */
    public String getHomePlace() {
        return extra.getString("home_place");
    }

    public UserProfile(JSONObject json) {
        uid = json.optInt("id");
        firstName = json.optString("first_name");
        lastName = json.optString("last_name");
        fullName = (firstName + " " + lastName).trim();
        photo = json.optString("photo_100", json.optString("photo_50", null));
        online = json.optInt("online") == 0 ? 0 : json.optInt("online_mobile") != 0 ? 2 : 1;
        isHidden = json.optInt("hidden") != 0;
        friendStatus = json.optInt("friend_status");
        canAddFriend = json.optInt("can_send_friend_request", 1) != 0;
        canWritePrivateMessage = json.optInt("can_write_private_message") != 0;
        female = json.optInt("sex") == 1;
        verifyInfo = new VerifyInfo(json);
        if (json.has("first_name_gen")) {
            extra.putString("first_name_gen", json.optString("first_name_gen"));
        }
        // where the user lives, as a search gives it
        if (json.optJSONObject("city") != null) extra.putString("home_place", json.optJSONObject("city").optString("title"));
        canSeeGifts = json.optInt("can_see_gifts") != 0;
        screenName = json.optString("screen_name", null);
        bdate = json.optString("bdate", null);
        fullNameGen = json.has("first_name_gen") ? (json.optString("first_name_gen") + " " + json.optString("last_name_gen")).trim() : fullName;
    }

    protected UserProfile(Parcel in) {
        uid = in.readInt();
        firstName = in.readString();
        lastName = in.readString();
        fullName = in.readString();
        photo = in.readString();
        online = in.readInt();
        isHidden = in.readInt() != 0;
        friendStatus = in.readInt();
        female = in.readInt() != 0;
        verifyInfo = new VerifyInfo(in.readInt() != 0);
        extra = in.readBundle(getClass().getClassLoader());
        canAddFriend = in.readInt() != 0;
        canWritePrivateMessage = in.readInt() != 0;
        screenName = in.readString();
        bdate = in.readString();
        fullNameGen = in.readString();
        canSeeGifts = in.readInt() != 0;
    }

    /** Written into a stream (a list that keeps its items as StreamParcelables) as a Bundle holding the parcelled profile. */
    @Override
    public void serializeTo(Serializer s) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("profile", this);
        s.writeBundle(bundle);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(fullName);
        dest.writeString(photo);
        dest.writeInt(online);
        dest.writeInt(isHidden ? 1 : 0);
        dest.writeInt(friendStatus);
        dest.writeInt(female ? 1 : 0);
        dest.writeInt(verifyInfo.isVerified() ? 1 : 0);
        dest.writeBundle(extra);
        dest.writeInt(canAddFriend ? 1 : 0);
        dest.writeInt(canWritePrivateMessage ? 1 : 0);
        dest.writeString(screenName);
        dest.writeString(bdate);
        dest.writeString(fullNameGen);
        dest.writeInt(canSeeGifts ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Named values of a profile, kept as a Bundle keeps them. */
    public static final class Extras {
        private final Bundle values = new Bundle();

        /** Keeps each plain field of the answer (text, number or flag) as text under its name. */
        public void parse(JSONObject json) {
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.opt(key);
                if (!(value instanceof JSONObject) && !(value instanceof org.json.JSONArray)) {
                    values.putString(key, String.valueOf(value));
                }
            }
        }

        public String getString(String key) {
            return values.getString(key);
        }

        public void putString(String key, String value) {
            values.putString(key, value);
        }

        public void putParcelable(String key, Parcelable value) {
            values.putParcelable(key, value);
        }

        public <T extends Parcelable> T getParcelable(String key) {
            return values.getParcelable(key);
        }

        public boolean containsKey(String key) {
            return values.containsKey(key);
        }
    }

    public boolean canWrite() {
        return canWritePrivateMessage;
    }
}
