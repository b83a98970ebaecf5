package com.renrero.next.api;

import com.renrero.next.UserProfile;
import com.renrero.next.api.models.Group;
import com.vk.dto.newsfeed.entries.widget.Widget;
import com.vk.dto.photo.Photo;
import com.vk.dto.photo.PhotoAlbum;
import com.vk.dto.profile.Address;
import com.vk.dto.stories.model.StoriesContainer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A user's or community's full profile, as the profile screens show it.
 */
public class ExtendedUserProfile {

    /** The page's owner: id, names and photo. */
    public UserProfile user = new UserProfile();
    public String firstName;
    public String lastName;
    /** The name in the instrumental case, as the section titles use it. */
    public String nameIns;
    public String photo;
    public String bigPhoto;
    public String screenName;
    public String status;
    public String activity;
    public String description;
    public String site;
    public String phone;
    /** A user's names in the cases the sections' titles use. */
    public String firstNameGen;
    public String firstNameDat;
    public String firstNameAcc;
    public String lastNameDat;
    public String lastNameAcc;
    public String avatarUrl;
    public boolean hasPhoto;
    /** When the user was last online, in seconds. */
    public int lastSeen;
    public String city;
    /** 0 none, 1 a request sent, 2 a request received, 3 friends. */
    public int friendStatus;
    /** The user has put the viewer on the blacklist. */
    public boolean blacklisted;
    public boolean canSendFriendRequest;
    public boolean canSubscribe;
    public boolean callsEnabled;
    /** The page is closed to the viewer. */
    public boolean profileClosed;
    public boolean hasOwnerPosts;
    public String about;
    public String mobilePhone;
    /** The birthday, in seconds; 0 when hidden. */
    public int birthday;
    /** Bit n set: the user is in the viewer's friend list n. */
    public int listsMask;
    public int moneyTransferStatus;
    /** Whether the viewer may send money here; null while no payment service says so. */
    public MoneyTransferSettings moneyTransferSettings;
    /** The track the status plays, or null for a text status. */
    public com.renrero.next.audio.MusicTrack audioStatus;
    /** The rows the page's owner put into its overview; null when it has none. */
    public ArrayList<OverviewItem> overviewItems;
    /** A community's buttons that open its apps. */
    public ArrayList<AppButton> appButtons = new ArrayList<>();
    public boolean liveEnabled;
    public boolean isPhotosHidden;
    /** Where the user works or worked, and the user's universities, the latest last. */
    public ArrayList<Career> career;
    public ArrayList<University> universities;
    /** A few of the user's friends, for the friends row. */
    public ArrayList<UserProfile> friends;

    /** Why the page is closed, or null while it is open. */
    public Deactivated deactivated;
    /** Set while the viewer is banned from the community, else null. */
    public BanInfo2 banInfo;

    /** Section counters by name ("friends", "followers", "user_photos" ...). */
    public HashMap<String, Integer> counters = new HashMap<>();
    public ArrayList<StoriesContainer> stories;

    public int postponedCount;
    public int suggestedCount;
    public boolean isAdmin;
    public int adminLevel;
    public boolean isFavorite;
    public boolean newsHidden;
    public boolean canMessage;
    public boolean canPost;
    public boolean canSuggest;
    public boolean canUploadVideo;
    public boolean canSeeAllPosts;
    public boolean postsSubscribed;
    public boolean hasPodcasts;
    public boolean canSubscribePodcasts;
    public boolean podcastsSubscribed;
    public boolean hasLive;
    public boolean liveSubscribed;

    /** Community: 0 group, 1 event, 2 public page. */
    public int groupType;
    public int isClosed;
    public int memberStatus;
    public int startDate;
    public int endDate;
    /** An event's start, in seconds. */
    public int eventStartTime;
    public String audioArtistId;
    public String wikiPage;
    public int mainSection;
    public int wall;
    public boolean usingVkPayMarketApp;
    public boolean hasMarketApp;
    public UserProfile invitedBy;
    public UserProfile author;
    public ArrayList<UserProfile> members;
    public ArrayList<GroupLink> links;
    public ArrayList<ContactInfo> contacts;
    public Address address;
    public int addressesCount;
    public String locationText;
    /** The kind of community page; 35 is a page of addresses. */
    public int pageType;
    public int marketMode;
    /** 1: only the community's admins post on its wall. */
    public int wallMode;
    public boolean hasPayBadge;
    public boolean hasRestrictions;
    public Photo coverPhoto;
    /** The page's photo with its sizes, where the answer gives one (else avatarUrl is shown). */
    public Photo photoObject;
    /** A community's main photo album, its widget and its call-to-action button, where it has them. */
    public PhotoAlbum mainAlbum;
    public Widget widget;
    public ActionButton actionButton;
    /** -9000 when the place has no coordinates. */
    public double latitude;
    public double longitude;

    /**
     * The sections' first items, shown under their headers: photos, discussion topics, playlists,
     * tracks, videos and goods (the full profile answer names none yet, so they start empty).
     */
    public ArrayList<Photo> photos = new ArrayList<>();
    public ArrayList<BoardTopic> topics = new ArrayList<>();
    public ArrayList<com.vk.music.dto.Playlist> playlists = new ArrayList<>();
    public ArrayList<com.renrero.next.audio.MusicTrack> audios = new ArrayList<>();
    public ArrayList<com.vk.dto.common.VideoFile> videos = new ArrayList<>();
    public ArrayList<com.vk.dto.common.Good> goods = new ArrayList<>();

    /** Whether the answer counted the section at all. */
    public boolean hasCounter(String name) {
        return counters.containsKey(name);
    }

    /** The section's counter, 0 when the profile has none. */
    public int getCounter(String name) {
        Integer count = counters.get(name);
        return count != null ? count : 0;
    }

    public boolean isDeactivated() {
        return deactivated != null;
    }

    public boolean hasCover() {
        return coverPhoto != null;
    }

    /** Open to everyone (is_closed 0). */
    public boolean isOpen() {
        return isClosed == 0;
    }

    public boolean isJoined() {
        return memberStatus == 1;
    }

    /** The viewer may not see the page's content: it is closed (deleted or banned), or a closed community the viewer is not in. */
    public boolean isContentHidden() {
        return isDeactivated() || isClosed != 0 && !isJoined() && adminLevel == 0;
    }

    /** The viewer can't reach the page: it is closed (deleted or banned) or has blacklisted the viewer. */
    public boolean isBlocked() {
        return blacklisted || isDeactivated();
    }

    /**
     * Why a page is closed: its owner deleted it or it was banned.
     */
    public enum Deactivated {
        Deleted,
        Banned;

        /** The server's "deleted" or "banned"; anything else is an open page (null). */
        public static Deactivated parse(String value) {
            if ("deleted".equals(value)) return Deleted;
            if ("banned".equals(value)) return Banned;
            return null;
        }
    }

    /** The viewer's ban in a community. */
    public static class BanInfo2 {
        public String comment;
        /** How many posts the banned viewer may still leave on the wall. */
        public int wallPostsCount;
        public int reason;
        /** 0 for a ban without end. */
        public int endDate;
    }

    /** A community's link. */
    public static class GroupLink {
        public String url;
        public String name;
        public String description;
        public String photo;
    }

    /** A community's contact: a member, an e-mail or a phone. */
    public static class ContactInfo {
        public String description;
        public UserProfile user;
        public String email;
        public String phone;
    }

    /** A place of work: a community, or a title; until is the year it ended, 0 while it lasts. */
    public static class Career {
        public Group group;
        public String title;
        public int until;
    }

    public static class MoneyTransferSettings {
        public boolean available;

        public boolean isAvailable() {
            return available;
        }
    }

    /** An overview row: an icon, a text with its mentions, a text colour (0 the default), and where a tap goes. */
    public static class OverviewItem {
        public String imageUrl;
        public String text;
        public int count;
        /** A link to open with the app's own link handling; null to open url as it is. */
        public String action;
        public String url;
    }

    /** An app's button, with its icon in several widths. */
    public static class AppButton {
        public int id;
        public String title;
        public ArrayList<Image> images = new ArrayList<>();

        public static class Image {
            public String url;
            public int width;
        }
    }

    /** A university and the year of graduation (0 when not given). */
    public static class University {
        public String name;
        public int graduation;
    }
}
