/*
 * Carries the login and password between screens in a Parcel. The CREATOR reads the fields back in
 * the order writeToParcel writes them.
 */
package com.renrero.next.auth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a sign-in is made with: the login (a phone or an e-mail) and the password.
 */
public class VKAuthState implements Parcelable {
    public final String login;
    public final String password;

    /**
     * Private, so instances come only from fromCredentials or the CREATOR.
     */
    private VKAuthState(String login, String password) {
        this.login = login;
        this.password = password;
    }

    public static VKAuthState fromCredentials(String login, String password) {
        return new VKAuthState(login, password);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are needed.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Login first, then password: createFromParcel reads them in this order.
        dest.writeString(login);
        dest.writeString(password);
    }

    public static final Creator<VKAuthState> CREATOR = new Creator<VKAuthState>() {
        @Override
        public VKAuthState createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the first readString gives the login
            // and the second the password.
            return new VKAuthState(in.readString(), in.readString());
        }

        @Override
        public VKAuthState[] newArray(int size) {
            return new VKAuthState[size];
        }
    };
}
