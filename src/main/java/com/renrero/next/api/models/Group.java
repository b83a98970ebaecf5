package com.renrero.next.api.models;

import com.renrero.next.data.JsonParser;
import com.vk.core.serialize.Serializer;

import org.json.JSONException;
import com.vk.dto.common.VerifyInfo;

import org.json.JSONObject;

/**
 * A community (group, public page or event) as the API describes one.
 */
public class Group extends DataHolder implements Serializer.StreamParcelable {
    public static final JsonParser<Group> PARSER = new JsonParser<Group>() {
        @Override
        public Group parse(JSONObject json) throws JSONException {
            return new Group(json);
        }
    };
    public static final Serializer.Creator<Group> CREATOR = new Serializer.Creator<Group>() {
        @Override
        public Group createFromSerializer(Serializer s) {
            return new Group(s);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    public int id;
    public String name;
    public String screenName;
    public String photo;
    public int type;
    public int membersCount;
    /** 0 not a member, 1 a member, 2 not sure, 3 declined, 4 a request sent, 5 invited. */
    public int memberStatus;
    /** 0 not an admin, 1 a moderator, 2 an editor, 3 an administrator. */
    public int adminLevel;
    /** 0 open, 1 closed, 2 private. */
    public int accessType;
    public VerifyInfo verifyInfo = new VerifyInfo(false);
    /** Whether the community has stories to show (set when one of the user's uploads is for it). */
    public boolean hasStories;
    /** Whether the user turned off the notices of this community's broadcasts. */
    public boolean notificationsBlocked;
    /** Why the community is closed ("deleted", "banned"), or null while it is open. */
    public String deactivated;
    /** The line under the name: the community's activity ("activity"). */
    public String subtitle;
    /** Whether the community takes payments through the payment service ("has_vkpay"). */
    public boolean hasVkPay;
    /** The members' count as a list row shows it, made once by the row. */
    public String membersText;
    /** An event's start, in seconds (0 for other communities). */
    public int startTime;

    public Group() {
    }

    /** type: 0 a group, 1 a public page, 2 an event. */
    public Group(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        screenName = json.optString("screen_name");
        photo = json.optString("photo_100", json.optString("photo_50", null));
        String t = json.optString("type");
        type = "page".equals(t) ? 1 : "event".equals(t) ? 2 : 0;
        membersCount = json.optInt("members_count");
        deactivated = json.optString("deactivated", null);
        memberStatus = json.optInt("member_status", json.optInt("is_member"));
        adminLevel = json.optInt("admin_level");
        accessType = json.optInt("is_closed");
        verifyInfo = new VerifyInfo(json);
        subtitle = json.optString("activity");
        hasVkPay = json.optInt("has_vkpay") == 1;
        startTime = json.optInt("start_date");
    }

    /** Whether a word of the name starts with the query (lowercase), as a list's search asks. */
    public boolean matches(String query) {
        for (String word : name.toLowerCase().split(" ")) {
            if (word.startsWith(query)) return true;
        }
        return false;
    }

    /** The lowercase first letters of the name's words: the search index's buckets. */
    public char[] getIndexKeys() {
        String[] words = name.trim().toLowerCase().split(" +");
        char[] keys = new char[words.length];
        for (int i = 0; i < words.length; i++) {
            keys[i] = words[i].isEmpty() ? ' ' : words[i].charAt(0);
        }
        return keys;
    }

    protected Group(Serializer in) {
        id = in.readInt();
        name = in.readString();
        screenName = in.readString();
        photo = in.readString();
        type = in.readInt();
        membersCount = in.readInt();
        memberStatus = in.readInt();
        verifyInfo = new VerifyInfo(in.readInt() != 0);
        adminLevel = in.readInt();
    }

    /** Written as the Serializer constructor reads it. */
    @Override
    public void serializeTo(Serializer s) {
        s.writeInt(id);
        s.writeString(name);
        s.writeString(screenName);
        s.writeString(photo);
        s.writeInt(type);
        s.writeInt(membersCount);
        s.writeInt(memberStatus);
        s.writeInt(verifyInfo.isVerified() ? 1 : 0);
        s.writeInt(adminLevel);
    }

    /** Two communities are the same when their ids are. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Group && ((Group) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
