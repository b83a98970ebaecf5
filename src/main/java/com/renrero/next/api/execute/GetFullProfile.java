/*
 * An ExecuteRequest for a user page. The constructor names the execute method and its parameters,
 * createProfile gives a plain ExtendedUserProfile, and parseProfile reads the user's own fields
 * after the shared ones are set. Most optional fields fall back to a neighbouring value rather
 * than to an empty one. The list fields are created only when the answer contains them.
 */
package com.renrero.next.api.execute;

import android.text.TextUtils;

import com.vk.core.util.Screen;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ExtendedUserProfile;

import com.renrero.next.api.models.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A user's full profile: names in the cases the page's sections use, photo, status, what the viewer
 * may do with the user and where the user lives.
 */
public final class GetFullProfile extends ExecuteRequest {

    public GetFullProfile(int uid, final String source) {
        super(uid, "execute.getFullProfileNewNew");
        putParam("user_id", uid);
        // source is left out when it is null or empty.
        if (!TextUtils.isEmpty(source)) {
            putParam("source", source);
        }
        // photo_sizes is sent in every case, regardless of source.
        putParam("photo_sizes", 1);
    }

    @Override
    protected ExtendedUserProfile createProfile() {
        return new ExtendedUserProfile();
    }

    @Override
    public void parseProfile(ExtendedUserProfile profile, JSONObject json) throws JSONException {
        // Replaces the user object that the base parseResponse gave a uid, so the uid now comes
        // from whatever this constructor reads.
        profile.user = new UserProfile(json);
        // Both names are required: getString throws without them and fails the whole parse. Each
        // case form below falls back to these.
        profile.firstName = json.getString("first_name");
        profile.lastName = json.getString("last_name");
        profile.firstNameGen = json.optString("first_name_gen", profile.firstName);
        profile.firstNameDat = json.optString("first_name_dat", profile.firstName);
        profile.firstNameAcc = json.optString("first_name_acc", profile.firstName);
        profile.lastNameDat = json.optString("last_name_dat", profile.lastName);
        profile.lastNameAcc = json.optString("last_name_acc", profile.lastName);
        // Each half falls back on its own. With neither key present, the result is simply first
        // name, space, last name.
        profile.nameIns = json.optString("first_name_ins", profile.firstName) + ' ' + json.optString("last_name_ins", profile.lastName);
        // On screens denser than 1 the 100-pixel photo is used, otherwise the 50-pixel one.
        // bigPhoto, and through it avatarUrl, fall back to this choice.
        profile.photo = json.optString(Screen.density() > 1 ? "photo_100" : "photo_50");
        profile.bigPhoto = json.optString("photo_200", profile.photo);
        profile.avatarUrl = profile.bigPhoto;
        // has_photo, can_send_friend_request and has_own_posts default to 1, so a missing key
        // counts as yes. The other can_ flags default to 0, which means no.
        profile.hasPhoto = json.optInt("has_photo", 1) == 1;
        profile.status = json.optString("status");
        profile.activity = json.optString("activity");
        if (json.optJSONObject("status_audio") != null)
            profile.audioStatus = new com.renrero.next.audio.MusicTrack(json.getJSONObject("status_audio"));
        // Keeps the screen name the base class read when the user object lacks one.
        profile.screenName = json.optString("screen_name", profile.screenName);
        JSONObject lastSeen = json.optJSONObject("last_seen");
        // lastSeen is 0 when the answer has no last_seen object.
        profile.lastSeen = lastSeen != null ? lastSeen.optInt("time") : 0;
        profile.deactivated = ExtendedUserProfile.Deactivated.parse(json.optString("deactivated"));
        profile.friendStatus = json.optInt("friend_status");
        profile.blacklisted = json.optInt("blacklisted") == 1;
        profile.canSendFriendRequest = json.optInt("can_send_friend_request", 1) == 1;
        profile.canMessage = json.optInt("can_write_private_message") == 1;
        profile.canPost = json.optInt("can_post") == 1;
        profile.canSubscribe = json.optInt("can_subscribe_posts") == 1;
        profile.callsEnabled = json.optInt("can_call") == 1;
        // A closed page shows its content only to those it lets in.
        profile.profileClosed = json.optBoolean("is_closed") && !json.optBoolean("can_access_closed", true);
        profile.hasOwnerPosts = json.optInt("has_own_posts", 1) == 1;
        JSONObject city = json.optJSONObject("city");
        // city is null, not empty, when the answer has no city object.
        profile.city = city != null ? city.optString("title") : null;
        JSONArray career = json.optJSONArray("career");
        // career, universities and friends are assigned only when their arrays are present.
        // Otherwise they keep the values from createProfile's profile.
        if (career != null) {
            profile.career = new ArrayList<>();
            for (int i = 0; i < career.length(); i++) {
                JSONObject place = career.getJSONObject(i);
                ExtendedUserProfile.Career job = new ExtendedUserProfile.Career();
                JSONObject group = place.optJSONObject("group");
                // A job without a group object keeps a null group, and its title comes from
                // "company".
                job.group = group != null ? new Group(group) : null;
                job.title = place.optString("company");
                job.until = place.optInt("until");
                profile.career.add(job);
            }
        }
        JSONArray universities = json.optJSONArray("universities");
        if (universities != null) {
            profile.universities = new ArrayList<>();
            for (int i = 0; i < universities.length(); i++) {
                ExtendedUserProfile.University university = new ExtendedUserProfile.University();
                university.name = universities.getJSONObject(i).optString("name");
                university.graduation = universities.getJSONObject(i).optInt("graduation");
                profile.universities.add(university);
            }
        }
        JSONArray friends = json.optJSONArray("friends");
        if (friends != null) {
            profile.friends = new ArrayList<>();
            for (int i = 0; i < friends.length(); i++) {
                profile.friends.add(new UserProfile(friends.getJSONObject(i)));
            }
        }
    }
}
