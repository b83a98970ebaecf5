package com.renrero.next;

import android.os.Parcel;

/**
 * A user as a friend request or a suggestion shows one: a copy of the user's profile that the request's screens
 * act on.
 */
public class RequestUserProfile extends UserProfile {

    /** The message the user sent with the request, or empty. */
    public String message;

    public RequestUserProfile() {
    }

    public RequestUserProfile(UserProfile profile) {
        this(marshal(profile));
    }

    private RequestUserProfile(Parcel in) {
        super(in);
        in.recycle();
    }

    private static Parcel marshal(UserProfile profile) {
        Parcel parcel = Parcel.obtain();
        profile.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }
}
