package com.renrero.next.auth;

import com.vk.dto.account.BanInfo;

import android.content.Context;
import android.preference.PreferenceManager;

import com.vk.auth.AuthConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The sign-in request: trades a login and password for the account's user id, access token and
 * secret at the "token" endpoint of the API host (the apiHost preference).
 */
public final class VKAuth {
    private static final int CLIENT_ID = 2274003;

    private VKAuth() {
    }

    public static AuthConfig signIn(Context context, VKAuthState state) throws IOException, AuthException {
        String host = PreferenceManager.getDefaultSharedPreferences(context).getString("apiHost", "api.vk.com");
        // A host given with its port is a server on this machine, spoken to in plain HTTP.
        HttpUrl url = HttpUrl.parse((host.contains(":") ? "http://" : "https://") + host + "/token").newBuilder()
                .addQueryParameter("grant_type", "password")
                .addQueryParameter("client_id", String.valueOf(CLIENT_ID))
                .addQueryParameter("username", state.login)
                .addQueryParameter("password", state.password)
                .build();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            if (json.has("error")) {
                throw new AuthException(json.optString("error_description", json.getString("error")),
                        json.has("ban_info") ? BanInfo.fromJson(json.getJSONObject("ban_info")) : null);
            }
            return new AuthConfig(json.getInt("user_id"), json.getString("access_token"), json.optString("secret", null), 0);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static final class AuthException extends Exception {
        private final BanInfo banInfo;

        public AuthException(String message) {
            this(message, null);
        }

        public AuthException(String message, BanInfo banInfo) {
            super(message);
            this.banInfo = banInfo;
        }

        /** What the server tells of the account's ban, when it refused a banned account; else null. */
        public BanInfo getBanInfo() {
            return banInfo;
        }
    }
}
