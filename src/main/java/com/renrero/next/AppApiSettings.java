/*
 * Answers the API layer's questions about the app. Screen metrics come from Screen, and the
 * current account's token is read from AuthManager on every call. The language is the device
 * locale's. The two debug switches are read from the default preferences each time, so a change
 * takes effect at the next read. It also flattens the API's privacy JSON into a list of rules and
 * collects the purchase items the API hands over. Secure mode is always on and in-app purchases
 * always off.
 */
package com.renrero.next;

import android.content.Context;
import android.preference.PreferenceManager;

import com.vk.api.base.ApiConfig;
import com.vk.core.util.Screen;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.data.PrivacySetting;
import com.renrero.next.data.purchases.PurchaseItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the API layer and the data objects read from the app: its context and screen, the signed-in
 * account's token, the language, the debug and test switches of the default preferences.
 */
final class AppApiSettings implements ApiConfig.ApiSettings {
    private final Context context;
    /**
     * Filled by storeProfiles, which merges each map it gets; a later map's value replaces an
     * earlier one under the same key.
     */
    private final Map<String, PurchaseItem> purchaseItems = new HashMap<>();

    AppApiSettings(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int dpToPx(float dp) {
        return Screen.dp(dp);
    }

    @Override
    public float getDensity() {
        return Screen.density();
    }

    @Override
    public int getScreenWidth() {
        return Screen.width();
    }

    /**
     * The API's privacy object: {"category": ..., "owners": {"allowed": [ids], "excluded": [ids]}}.
     */
    @Override
    public List<PrivacySetting.PrivacyRule> parsePrivacyRules(JSONObject obj) throws JSONException {
        // Rules come out in a fixed order: the category, then each allowed owner id as it is, then
        // each excluded id with a leading minus. For example
        // {"category":"friends","owners":{"allowed":[5],"excluded":[7]}} gives "friends", "5",
        // "-7". Absent parts add nothing, so {} yields an empty list.
        final List<PrivacySetting.PrivacyRule> rules = new ArrayList<>();
        if (obj.has("category")) {
            rules.add(new PrivacySetting.PrivacyRule(obj.getString("category")));
        }
        final JSONObject owners = obj.optJSONObject("owners");
        if (owners != null) {
            final JSONArray allowed = owners.optJSONArray("allowed");
            // getInt throws JSONException for an element that is not a number, so the whole parse
            // fails rather than skipping that owner.
            for (int i = 0; allowed != null && i < allowed.length(); i++) {
                rules.add(new PrivacySetting.PrivacyRule(String.valueOf(allowed.getInt(i))));
            }
            final JSONArray excluded = owners.optJSONArray("excluded");
            for (int i = 0; excluded != null && i < excluded.length(); i++) {
                rules.add(new PrivacySetting.PrivacyRule("-" + excluded.getInt(i)));
            }
        }
        return rules;
    }

    @Override
    public String getAccessToken() {
        // Asked on every call, so a change of the current account is seen without building new
        // settings.
        return AuthManager.getCurrent().getAccessToken();
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public boolean isDebug() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("__dbg_api", false);
    }

    @Override
    public boolean isSecure() {
        return true;
    }

    @Override
    public boolean isTestMode() {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("__dbg_test_mode", false);
    }

    /**
     * No billing service here, so in-app purchases are never offered.
     */
    @Override
    public boolean isInAppPurchaseAvailable() {
        return false;
    }

    @Override
    public void storeProfiles(Map<String, PurchaseItem> map) {
        purchaseItems.putAll(map);
    }
}
