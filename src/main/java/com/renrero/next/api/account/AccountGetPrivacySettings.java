/*
 * Reads account.getPrivacySettings into a list of sections, each holding its own settings.
 * Sections are built first from the "sections" array. Each entry of "settings" is then attached to
 * every section whose type equals its "section" field, so a setting whose section was skipped or
 * is absent ends up in no section. A setting's current rules are read through
 * ApiConfig.settings.parsePrivacyRules, and the categories it offers become one rule per category
 * string.
 */
package com.renrero.next.api.account;

import com.vk.api.base.ApiConfig;
import com.vk.api.base.ApiRequest;
import com.renrero.next.data.PrivacySection;
import com.renrero.next.data.PrivacySetting;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's privacy settings, by section in the server's order; the stories section is left out
 * where stories are not allowed.
 */
public final class AccountGetPrivacySettings extends ApiRequest<ArrayList<PrivacySection>> {
    /**
     * Fixed at construction; it alone decides whether the "stories" section is dropped from the
     * result.
     */
    private final boolean storiesAllowed;

    public AccountGetPrivacySettings(boolean storiesAllowed) {
        super("account.getPrivacySettings");
        this.storiesAllowed = storiesAllowed;
    }

    @Override
    public ArrayList<PrivacySection> parseResponse(JSONObject json) throws Exception {
        JSONObject response = json.getJSONObject("response");
        ArrayList<PrivacySection> sections = new ArrayList<>();
        JSONArray list = response.getJSONArray("sections");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            // Skipping the section here also drops its settings, because a setting is attached
            // only to sections already in the list.
            if (!storiesAllowed && "stories".equals(o.optString("name"))) continue;
            PrivacySection section = new PrivacySection();
            section.type = o.optString("name");
            section.title = o.optString("title");
            sections.add(section);
        }
        JSONArray settings = response.getJSONArray("settings");
        for (int i = 0; i < settings.length(); i++) {
            JSONObject o = settings.getJSONObject(i);
            PrivacySetting setting = new PrivacySetting();
            setting.key = o.optString("key");
            setting.title = o.optString("title");
            // "value" must be an object, since getJSONObject throws otherwise and fails the whole
            // parse.
            setting.rules.addAll(ApiConfig.settings.parsePrivacyRules(o.getJSONObject("value")));
            JSONArray supported = o.optJSONArray("supported_categories");
            // "supported_categories" is optional; when it is absent the null check ends the loop
            // at once and the list stays empty.
            for (int j = 0; supported != null && j < supported.length(); j++) {
                setting.supported.add(new PrivacySetting.PrivacyRule(supported.getString(j)));
            }
            // Every setting is checked against every section, so one setting can land in two
            // sections if they share a type.
            for (PrivacySection section : sections) {
                if (section.type.equals(o.optString("section"))) section.settings.add(setting);
            }
        }
        return sections;
    }
}
