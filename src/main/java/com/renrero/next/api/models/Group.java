package com.renrero.next.api.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.renrero.next.data.JsonParser;

import org.json.JSONException;
import com.vk.dto.common.VerifyInfo;

import org.json.JSONObject;

/**
 * A community (group, public page or event) as the API describes one.
 */
public class Group implements Parcelable {
    public static final JsonParser<Group> PARSER = new JsonParser<Group>() {
        @Override
        public Group parse(JSONObject json) throws JSONException {
            return new Group(json);
        }
    };
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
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
    public VerifyInfo verifyInfo = new VerifyInfo(false);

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
        memberStatus = json.optInt("member_status", json.optInt("is_member"));
        verifyInfo = new VerifyInfo(json);
    }

    protected Group(Parcel in) {
        id = in.readInt();
        name = in.readString();
        screenName = in.readString();
        photo = in.readString();
        type = in.readInt();
        membersCount = in.readInt();
        memberStatus = in.readInt();
        verifyInfo = new VerifyInfo(in.readInt() != 0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(screenName);
        dest.writeString(photo);
        dest.writeInt(type);
        dest.writeInt(membersCount);
        dest.writeInt(memberStatus);
        dest.writeInt(verifyInfo.isVerified() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
