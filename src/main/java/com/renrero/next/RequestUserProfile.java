package com.renrero.next;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * A user as a friend request or a suggestion shows one: a copy of the user's profile that the request's screens
 * act on.
 */
public class RequestUserProfile extends UserProfile {

    /** The message the user sent with the request, or empty. */
    public String message;
    /** The first and the second line under the name (a city, a school, a job), or empty. */
    public String primaryInfo;
    public String secondaryInfo;
    /** A request this user sent, not one sent to them. */
    public boolean outgoing;
    /** An invitation to the app rather than a request. */
    public boolean invite;
    public boolean isSuggestion;
    public boolean isRecommendation;
    /** How the request was answered (true accepted or sent, false declined), or null while it waits. */
    public Boolean result;
    public int mutualCount;
    public UserProfile[] mutualFriends = new UserProfile[0];
    /** When the request was sent (server seconds), or 0. */
    public int requestDate;
    /** The key a suggestion's screens hand on with the user (the access key of a user found by a contact). */
    public String ref;
    /** For an invitation by SMS: the contact's phone and the text to send (empty for the default one). */
    public String phone;
    public String smsBody;
    /** The first of its section: a filtered list shows the section's title above it. */
    public boolean showSectionTitle;
    /** A value a row keeps with the item between binds (the mutual friends' label). */
    private Object value;

    public RequestUserProfile() {
    }

    public RequestUserProfile(UserProfile profile) {
        this(marshal(profile));
    }

    private RequestUserProfile(Parcel in) {
        super(in);
        in.recycle();
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    private static Parcel marshal(UserProfile profile) {
        Parcel parcel = Parcel.obtain();
        profile.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    /**
     * Sets the mutual friends from a {"count", "users": [ids]} object: the count as given, the friends those of
     * the ids that the given users hold.
     */
    public static void setMutual(RequestUserProfile item, JSONObject mutual, List<UserProfile> users) {
        if (mutual == null) {
            return;
        }
        item.mutualCount = mutual.optInt("count");
        JSONArray ids = mutual.optJSONArray("users");
        java.util.ArrayList<UserProfile> found = new java.util.ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            for (UserProfile user : users) {
                if (user.uid == ids.optInt(i)) {
                    found.add(user);
                }
            }
        }
        item.mutualFriends = found.toArray(new UserProfile[0]);
    }
}
