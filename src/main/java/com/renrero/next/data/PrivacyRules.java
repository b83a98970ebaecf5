package com.renrero.next.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The common privacy rules, and a setting described as the privacy screens show it.
 */
public final class PrivacyRules {
    public static final PrivacySetting.PrivacyRule ALL = new PrivacySetting.PrivacyRule("all");

    private PrivacyRules() {
    }

    /** The titles of the setting's rules, joined by commas. */
    public static String describe(PrivacySetting setting) {
        List<String> titles = new ArrayList<>();
        for (PrivacySetting.PrivacyRule rule : setting.rules) {
            titles.add(rule.getTitle());
        }
        return TextUtils.join(", ", titles);
    }
}
