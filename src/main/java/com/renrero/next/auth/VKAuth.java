package com.renrero.next.auth;

import com.vk.dto.account.BanInfo;

import android.content.Context;
import android.preference.PreferenceManager;

import com.vk.auth.AuthConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The sign-in request: trades a login and password for the account's user id, access token and
 * secret at the "token" endpoint of the API host (the apiHost preference), then asks users.get with
 * the new token for the account's name and photo.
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
        OkHttpClient client = new OkHttpClient();
        AuthConfig config;
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            if (json.has("error")) {
                throw new AuthException(json.optString("error_description", json.getString("error")),
                        json.has("ban_info") ? BanInfo.fromJson(json.getJSONObject("ban_info")) : null);
            }
            config = new AuthConfig(json.getInt("user_id"), json.getString("access_token"), json.optString("secret", null), 0);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        HttpUrl me = url.newBuilder().encodedPath("/method/users.get").query(null)
                .addQueryParameter("access_token", config.getAccessToken())
                .addQueryParameter("fields", "photo_100")
                .addQueryParameter("v", "5.89")
                .build();
        try (Response response = client.newCall(new Request.Builder().url(me).build()).execute()) {
            JSONArray users = new JSONObject(response.body().string()).optJSONArray("response");
            if (users != null && users.length() > 0) {
                JSONObject user = users.getJSONObject(0);
                config.setProfile(user.getString("first_name") + " " + user.getString("last_name"), user.optString("photo_100", null));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        return config;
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
