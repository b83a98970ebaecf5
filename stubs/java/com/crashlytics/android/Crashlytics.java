/*
 * Stand-in for Crashlytics (not served by a registry): a crash reporter with no service behind it.
 * The user's id and name are kept, and each reported exception goes to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public final class Crashlytics extends Kit {
    private static String userIdentifier;
    private static String userName;

    public static void setUserIdentifier(String id) {
        userIdentifier = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void logException(Throwable throwable) {
        Log.w("Crashlytics", "user " + userIdentifier + " " + userName, throwable);
    }
}
