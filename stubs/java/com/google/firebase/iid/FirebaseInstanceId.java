package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.vk.core.util.AppContextHolder;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (firebase-iid is served, but its token comes from Google Play services and
 * Google's servers, which are not here): the token of this install, made once and kept in the app's preferences until
 * it is deleted. No message is ever pushed to it.
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.context.getSharedPreferences("firebase_instance_id", 0);
    }

    public synchronized String getToken() {
        String token = prefs().getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs().edit().putString("token", token).apply();
        }
        return token;
    }

    public synchronized void deleteInstanceId() {
        prefs().edit().remove("token").apply();
    }
}
