package com.renrero.next.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.vk.api.base.ApiConfig;
import com.vk.auth.AuthConfig;
import com.vk.core.util.AppContextHolder;

/**
 * Keeps the signed-in account, in the "auth" preferences, so that it outlives the process.
 */
public final class AuthManager {
    private AuthManager() {
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.context.getSharedPreferences("auth", Context.MODE_PRIVATE);
    }

    public static AuthConfig getCurrent() {
        return AuthConfig.read(prefs());
    }

    public static AuthConfig getInstance() {
        return getCurrent();
    }

    /**
     * Whether the id is the signed-in account's own.
     */
    public static boolean isCurrentUser(int uid) {
        return uid != 0 && getCurrent().getUid() == uid;
    }

    public static synchronized void setCurrent(AuthConfig config) {
        SharedPreferences.Editor editor = prefs().edit().clear();
        config.write(editor);
        editor.commit();
        ApiConfig.updateParams(null, config.getAccessToken());
    }

    public static void logout() {
        setCurrent(new AuthConfig(0, null, null, 0));
    }
}
