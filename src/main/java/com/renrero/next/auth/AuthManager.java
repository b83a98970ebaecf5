/*
 * The signed-in account lives only in the "auth" preferences, and every read parses it from there
 * anew, so there is no cached copy to go stale. Writes replace the whole stored account. They go
 * through setCurrent, which also passes the token to ApiConfig, and Editor and logout both end in
 * it.
 */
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

    /**
     * This and the other getters below all return getCurrent(), a fresh read each time.
     */
    public static AuthConfig current() {
        return getCurrent();
    }

    public static AuthConfig getCurrentAccount() {
        return getCurrent();
    }

    public static AuthConfig getCurrentUser() {
        return getCurrent();
    }

    public static AuthConfig getInstance() {
        return getCurrent();
    }

    public static AuthConfig instance() {
        return getCurrent();
    }

    public static AuthConfig getAuthConfig() {
        return getCurrent();
    }

    /**
     * Whether the id is the signed-in account's own.
     */
    public static boolean isCurrentUser(int uid) {
        // Uid 0 is the signed-out account that logout stores, so isCurrentUser(0) is false even
        // after a logout.
        return uid != 0 && getCurrent().getUid() == uid;
    }

    public static synchronized void setCurrent(AuthConfig config) {
        // Cleared first so that no key of the previous account stays behind.
        SharedPreferences.Editor editor = prefs().edit().clear();
        config.write(editor);
        editor.commit();
        ApiConfig.updateParams(null, config.getAccessToken());
    }

    /** Changes the signed-in account's token and secret, as the server gave them anew. */
    public static Editor edit() {
        // The editor starts from a snapshot; apply() writes that snapshot with the edits,
        // overwriting any change made to the stored account in between.
        return new Editor(getCurrent());
    }

    public static final class Editor {
        private final AuthConfig config;
        private String accessToken;
        private String secret;
        private int musicIntroVersion;

        Editor(AuthConfig config) {
            this.config = config;
            this.accessToken = config.getAccessToken();
            this.secret = config.getSecret();
            this.musicIntroVersion = config.getMusicIntroVersion();
        }

        public Editor setMusicIntroVersion(int musicIntroVersion) {
            this.musicIntroVersion = musicIntroVersion;
            return this;
        }

        public Editor setAccessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Editor setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public void apply() {
            // Uid, suggestion flags, name and photo are carried over from the snapshot; only the
            // token, secret and intro version can change.
            AuthConfig next = new AuthConfig(config.getUid(), accessToken, secret, config.getSuggestionsFlags());
            next.setMusicIntroVersion(musicIntroVersion);
            setCurrent(next.setProfile(config.getName(), config.getPhoto()));
        }
    }

    public static void logout() {
        // Uid 0 with no token or secret stands for no signed-in account.
        setCurrent(new AuthConfig(0, null, null, 0));
    }
}
