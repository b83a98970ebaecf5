package com.renrero.next.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrero.next.R;
import com.vk.core.util.AppContextHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A privacy setting: the rules of who may see or do a thing, and the categories it may be set to.
 */
public class PrivacySetting implements Parcelable {
    public String key;
    public String title;
    public List<PrivacyRule> rules = new ArrayList<>();
    public List<PrivacyRule> supported = new ArrayList<>();
    /** The categories the setting may be set to, by their keys. */
    public List<String> possibleRules = new ArrayList<>();

    public PrivacySetting() {
    }

    public PrivacySetting(PrivacySetting other) {
        key = other.key;
        title = other.title;
        rules.addAll(other.rules);
        supported.addAll(other.supported);
        possibleRules.addAll(other.possibleRules);
    }

    /**
     * The rules as the API takes them: their keys, comma-separated.
     */
    public String getApiValue() {
        StringBuilder value = new StringBuilder();
        for (PrivacyRule rule : rules) {
            value.append(value.length() > 0 ? "," : "").append(rule.key);
        }
        return value.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(title);
        for (List<PrivacyRule> list : Arrays.asList(rules, supported)) {
            dest.writeInt(list.size());
            for (PrivacyRule rule : list) dest.writeString(rule.key);
        }
        dest.writeStringList(possibleRules);
    }

    public static final Creator<PrivacySetting> CREATOR = new Creator<PrivacySetting>() {
        @Override
        public PrivacySetting createFromParcel(Parcel in) {
            PrivacySetting setting = new PrivacySetting();
            setting.key = in.readString();
            setting.title = in.readString();
            for (List<PrivacyRule> list : Arrays.asList(setting.rules, setting.supported)) {
                for (int i = in.readInt(); i > 0; i--) list.add(new PrivacyRule(in.readString()));
            }
            in.readStringList(setting.possibleRules);
            return setting;
        }

        @Override
        public PrivacySetting[] newArray(int size) {
            return new PrivacySetting[size];
        }
    };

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
