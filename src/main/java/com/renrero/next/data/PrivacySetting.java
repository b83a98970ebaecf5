package com.renrero.next.data;

import com.renrero.next.R;
import com.vk.core.util.AppContextHolder;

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

        @Override
        public boolean equals(Object other) {
            return other instanceof PrivacyRule && key.equals(((PrivacyRule) other).key);
        }

        @Override
        public int hashCode() {
            return key.hashCode();
        }

        /**
         * The rule as the privacy screens list it: a category's name, or the key itself for an
         * owner's id.
         */
        public String getTitle() {
            switch (key) {
                case "all":
                    return AppContextHolder.context.getString(R.string.privacy_all);
                case "friends":
                    return AppContextHolder.context.getString(R.string.privacy_friends);
                case "friends_of_friends":
                    return AppContextHolder.context.getString(R.string.privacy_friends_of_friends);
                case "only_me":
                    return AppContextHolder.context.getString(R.string.privacy_only_me);
                case "nobody":
                    return AppContextHolder.context.getString(R.string.privacy_nobody);
                default:
                    return key;
            }
        }
    }
}
