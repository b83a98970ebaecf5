package com.renrero.next.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A privacy setting: the rules of who may see or do a thing.
 */
public class PrivacySetting {
    public List<PrivacyRule> rules = new ArrayList<>();

    /**
     * One rule: a category of people ("all", "friends", "only_me" ...), an allowed owner's id, or
     * an excluded one's id after a minus.
     */
    public static class PrivacyRule {
        public final String key;

        public PrivacyRule(String key) {
            this.key = key;
        }
    }
}
