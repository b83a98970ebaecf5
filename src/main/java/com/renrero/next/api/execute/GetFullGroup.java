/*
 * Loads a community's full profile through an execute call and copies its JSON fields into a
 * CommunityProfile. createProfile supplies the CommunityProfile that parseProfile casts its
 * argument to, so the two must stay paired. parseProfile reads required fields with getString or
 * getInt, which throw JSONException when the key is absent, and reads optional ones with opt*
 * defaults. Several fields depend on earlier steps: memberStatus feeds the podcast flag before it
 * is remapped, and eventStartTime is rebuilt from start_date at the end.
 */
package com.renrero.next.api.execute;

import android.text.TextUtils;
import android.util.SparseArray;

import com.vk.core.util.Screen;
import com.vk.dto.newsfeed.entries.widget.Widget;
import com.vk.dto.photo.PhotoAlbum;
import com.vk.dto.profile.Address;
import com.renrero.next.UserProfile;
import com.renrero.next.api.ActionButton;
import com.renrero.next.api.CommunityProfile;
import com.renrero.next.api.ExtendedUserProfile;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GetFullGroup extends ExecuteRequest
{
    /**
     * Community ID as passed to the constructor; parseProfile writes it to user.uid.
     */
    private int groupId;

    public GetFullGroup(int groupId, final String source)
    {
        super(groupId, "execute.getFullGroupNewNew");
        // The ID is sent negated as group_id, while user.uid keeps it as passed.
        putParam("group_id", -groupId);
        putParam("func_v", 18);
        this.groupId = groupId;
        if (!TextUtils.isEmpty(source))
        {
            putParam("source", source);
        }
        putParam("photo_sizes", 1);
        putParam("skip_hidden", 1);
        putParam("good_count", 15);
    }

    @Override
    protected ExtendedUserProfile createProfile()
    {
        return new CommunityProfile();
    }

    @Override
    public void parseProfile(ExtendedUserProfile u, JSONObject jsonProfile) throws JSONException
    {
        CommunityProfile community = (CommunityProfile) u;
        community.user.uid = groupId;
        community.user.fullName = jsonProfile.getString("name");
        // Screens with density above 1 read photo_100, and all others read photo_50.
        community.user.photo = jsonProfile.getString(Screen.density() > 1 ? "photo_100" : "photo_50");
        // The fallback is read eagerly with getString, so photo_100 must be present even when
        // photo_200 is.
        community.bigPhoto = jsonProfile.optString("photo_200", jsonProfile.getString("photo_100"));
        community.activity = jsonProfile.optString("activity");
        if (jsonProfile.optJSONObject("status_audio") != null)
            community.audioStatus = new com.renrero.next.audio.MusicTrack(jsonProfile.getJSONObject("status_audio"));
        if (jsonProfile.optJSONObject("status") != null)
            community.status = jsonProfile.getJSONObject("status").optString("text");
        community.description = jsonProfile.optString("description");
        community.startDate = jsonProfile.optInt("start_date");
        community.endDate = jsonProfile.optInt("end_date");
        community.site = jsonProfile.optString("site");
        community.adminLevel = jsonProfile.optInt("admin_level");
        community.audioArtistId = jsonProfile.optString("audio_artist_id");

        community.user.extras.parse(jsonProfile);
        community.canMessage = jsonProfile.optInt("can_message") == 1;
        community.deactivated = ExtendedUserProfile.Deactivated.parse(jsonProfile.optString("deactivated"));

        // When present, ban_info must be an object, because getJSONObject throws otherwise.
        if (jsonProfile.has("ban_info"))
        {
            JSONObject ban_info = jsonProfile.getJSONObject("ban_info");
            community.banInfo = new ExtendedUserProfile.BanInfo2();
            community.banInfo.comment = ban_info.optString("comment");
            community.banInfo.reason = ban_info.optInt("reason");
            community.banInfo.endDate = ban_info.optInt("end_date");
        }
        if (jsonProfile.has("invited_by"))
        {
            community.invitedBy = new UserProfile(jsonProfile.getJSONObject("invited_by"));
        }
        // isNull is also true for absent keys, so the location is built when either name is
        // present and non-null.
        if (!jsonProfile.isNull("country_name") || !jsonProfile.isNull("city_name"))
        {
            // Country is appended first, then the city and the place address are each inserted at
            // the front, giving "address, city, country" once joined with commas.
            ArrayList<String> addrList = new ArrayList<>();
            if (jsonProfile.has("country_name"))
                addrList.add(jsonProfile.getString("country_name"));
            if (jsonProfile.has("city_name"))
                addrList.add(0, jsonProfile.getString("city_name"));
            if (jsonProfile.has("place"))
            {
                JSONObject place = jsonProfile.getJSONObject("place");
                if (place.has("address"))
                    addrList.add(0, place.getString("address"));
                // -9000 is stored for any coordinate the place lacks, and for both coordinates
                // when there is no place.
                community.latitude = place.optDouble("latitude", -9000);
                community.longitude = place.optDouble("longitude", -9000);
            }
            else
			{
                community.longitude = -9000;
                community.latitude = -9000;
            }
            community.locationText = TextUtils.join(", ", addrList);
        }

        // is_member gives a first value that member_status overrides when present; is_closed is
        // required.
        community.memberStatus = jsonProfile.optInt("is_member");
        community.isClosed = jsonProfile.getInt("is_closed");
        community.canSeeAllPosts = jsonProfile.optInt("can_see_all_posts") == 1;
        community.memberStatus = jsonProfile.optInt("member_status", community.memberStatus);
        // Podcast subscription is only offered to status 3 or 1, so this must run before status 3
        // is folded into 0 below.
        community.canSubscribePodcasts = jsonProfile.optBoolean("can_subscribe_podcasts", false) && (community.memberStatus == 3 || community.memberStatus == 1);
        community.podcastsSubscribed = jsonProfile.optBoolean("is_subscribed_podcasts", false);
        if (community.memberStatus == 3) community.memberStatus = 0;

        // A missing type throws, while any other type leaves groupType unchanged.
        if ("group".equals(jsonProfile.getString("type")))
            community.groupType = 0;
        if ("event".equals(jsonProfile.getString("type")))
            community.groupType = 1;
        if ("page".equals(jsonProfile.getString("type")))
            community.groupType = 2;

        community.canPost = jsonProfile.optInt("can_post") == 1;
        community.canSuggest = jsonProfile.optInt("can_suggest") == 1;
        if (jsonProfile.has("wiki_page"))
            community.wikiPage = jsonProfile.getString("wiki_page");
        if (jsonProfile.has("links"))
        {
            // Every link needs url and name, which getString requires, while desc defaults to an
            // empty string.
            JSONArray links = jsonProfile.getJSONArray("links");
            community.links = new ArrayList<ExtendedUserProfile.GroupLink>();
            for (int i = 0; i < links.length(); i++)
            {
                JSONObject link = links.getJSONObject(i);
                ExtendedUserProfile.GroupLink gl = new ExtendedUserProfile.GroupLink();
                gl.url = link.getString("url");
                gl.name = link.getString("name");
                if (gl.name == null || gl.name.length() == 0)
                    gl.name = gl.url;
                gl.description = link.optString("desc", "");
                // The link photo is picked by density like the avatar; a missing one gets a stock
                // GIF chosen by whether the URL points to vk.com, e.g. size 100 gives
                // lnkinner100.gif.
                gl.photo = link.optString(Screen.density() > 1 ? "photo_100" : "photo_50", null);
                if (gl.photo == null)
                {
                    // fall back to the stock icon for internal or external links
                    int size = Screen.density() > 1 ? 100 : 50;
                    gl.photo = gl.url.contains("//vk.com/") ? "http://vk.com/images/lnkinner" + size + ".gif" : "http://vk.com/images/lnkouter" + size + ".gif";
                }
                community.links.add(gl);
            }
        }
        if (jsonProfile.has("contacts"))
        {
            community.contacts = new ArrayList<ExtendedUserProfile.ContactInfo>();
            final JSONArray contactProfiles = jsonProfile.optJSONArray("contacts_profiles");
            // Contact profiles are indexed by uid so each contact's user_id can be looked up; an
            // ID with no matching profile leaves user null.
            final SparseArray<UserProfile> profiles = new SparseArray<>();
            if (contactProfiles != null)
            {
                for (int i = 0; i < contactProfiles.length(); i++)
                {
                    UserProfile c = new UserProfile(contactProfiles.getJSONObject(i));
                    profiles.put(c.uid, c);
                }
            }
            final JSONArray contacts = jsonProfile.getJSONArray("contacts");
            for (int i = 0; i < contacts.length(); i++)
            {
                final JSONObject contact = contacts.getJSONObject(i);
                ExtendedUserProfile.ContactInfo ci = new ExtendedUserProfile.ContactInfo();
                ci.description = contact.optString("desc", "");
                if (contact.has("user_id"))
                    ci.user = profiles.get(contact.getInt("user_id"));
                ci.email = contact.optString("email", null);
                ci.phone = contact.optString("phone", null);
                // Contacts with no user, no email and no phone are dropped.
                if (ci.user != null || ci.email != null || ci.phone != null)
                    community.contacts.add(ci);
            }
        }
        JSONArray members = jsonProfile.optJSONArray("members");
        if (members != null)
        {
            community.members = new ArrayList<>();
            // Each member entry must be an object; getJSONObject throws otherwise and aborts the
            // whole parse.
            for (int i = 0; i < members.length(); i++)
                community.members.add(new UserProfile(members.getJSONObject(i)));
        }
        // main_album is parsed only when it is present and not JSON null.
        if (jsonProfile.has("main_album") && !jsonProfile.isNull("main_album"))
            community.mainAlbum = new PhotoAlbum(jsonProfile.getJSONObject("main_album"));
        community.mainSection = jsonProfile.optInt("main_section");
        JSONObject widget = jsonProfile.optJSONObject("widget");
        // A widget is built only when it has a type other than the -1 default.
        if (widget != null && widget.optInt("type", -1) != -1)
            community.widget = Widget.Companion.fromJson(widget);
        community.wall = jsonProfile.optInt("wall");
        community.usingVkPayMarketApp = jsonProfile.optBoolean("using_vkpay_market_app", false);
        community.hasMarketApp = jsonProfile.optBoolean("has_market_app", false);
        JSONObject addresses = jsonProfile.optJSONObject("addresses");
        if (addresses != null)
        {
            boolean isAddressEnabled = addresses.optBoolean("is_enabled", false);
            // Address and addressesCount are filled only when the addresses block is enabled, and
            // addressesCount then defaults to 0.
            if (isAddressEnabled)
            {
                JSONObject addressObject = addresses.optJSONObject("address");
                if (addressObject != null)
                    community.address = new Address(addressObject);
                community.addressesCount = addresses.optInt("full_count", 0);
            }
        }
        // The action button and the author are each set only when their JSON object is present.
        JSONObject actionButton = jsonProfile.optJSONObject("action_button");
        if (actionButton != null)
            community.actionButton = new ActionButton(actionButton);
        community.phone = jsonProfile.optString("phone");
        JSONObject author = jsonProfile.optJSONObject("author");
        if (author != null)
            community.author = new UserProfile(author);
        // start_date is read again here, though startDate already holds its raw value; only a
        // positive value is converted below.
        community.eventStartTime = jsonProfile.optInt("start_date", 0);
        if (community.eventStartTime > 0) {
            // start_date comes as YYYYMMDD; convert it to seconds
            Calendar calendar = Calendar.getInstance();
            // Fields 1, 2 and 5 are Calendar YEAR, MONTH and DAY_OF_MONTH; MONTH is zero-based,
            // hence the minus one, and the time of day stays at the current clock because only the
            // date is set.
            calendar.set(1, community.eventStartTime / 10000);
            calendar.set(2, ((community.eventStartTime % 10000) / 100) -1);
            calendar.set(5, community.eventStartTime % 100);
            // Milliseconds are divided by 1000 to store epoch seconds.
            community.eventStartTime = (int) (calendar.getTimeInMillis() / 1000);
        }
    }
}
