/*
 * Reads one API video object into public fields, and derives some of them in the constructor: the
 * oid and vid copies, the thumbnail fallbacks, a live status from the live flags, and urlMp4.
 * toJson writes most fields back under the keys the constructor reads. serializeTo and the copy
 * constructor both go through that JSON, so every copy is a fresh parse that holds only what
 * toJson writes. The boolean getters build on one another to decide whether and how the video
 * plays.
 */
package com.vk.dto.common;

import android.support.annotation.NonNull;

import com.renrero.next.data.PrivacySetting;
import com.vk.core.serialize.Serializer;
import com.vk.dto.DtoEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A video as the API gives it (video.get and the video objects inside posts, messages and live
 * lists): its ids, texts, counters, the viewer's flags, the owner's name and photo and the
 * player's urls. It travels as the JSON it was read from.
 */
public class VideoFile extends Serializer.StreamParcelableAdapter {
    /**
     * Reads the one JSON string that serializeTo writes; a null or unreadable string gives an
     * empty video with zero ids.
     */
    public static final Serializer.Creator<VideoFile> CREATOR = new Serializer.Creator<VideoFile>() {
        @Override
        public final VideoFile createFromSerializer(@NonNull Serializer serializer) {
            return new VideoFile(serializer);
        }

        @NonNull
        @Override
        public final VideoFile[] newArray(int size) {
            return new VideoFile[size];
        }
    };

    /**
     * The pair that identifies a video: equals, hashCode, toString and isEmpty look at nothing
     * else.
     */
    public int ownerId;
    public int videoId;
    /**
     * Set to ownerId and videoId by the JSON constructor and not written by toJson, so a copy
     * takes them from owner_id and id again rather than from their own values.
     */
    public int oid;
    public int vid;
    /**
     * Null when access_key is absent; toJson then leaves the key out, since org.json drops a key
     * put with a null value.
     */
    public String accessKey;
    public String title;
    public String description;
    public int duration;
    public int date;
    public int views;
    public int likes;
    public int comments;
    public int reposts;
    public boolean liked;
    public boolean reposted;
    public boolean added;
    public boolean canAdd;
    public boolean canComment;
    public boolean canRepost;
    public boolean subscribed;
    public boolean canSubscribe;
    public boolean processing;
    public int width;
    public int height;
    public String platform;
    public String trackCode;
    public String thumbUrl;
    public String imageUrl;
    public String bigThumb;

    /** The small and the big thumbnail under the names the notifications give them. */
    public String getThumbSmall() {
        return thumbUrl;
    }

    public String getThumbBig() {
        return bigThumb;
    }
    public String firstFrame;
    public String ownerName;
    public String ownerPhoto;
    public VerifyInfo ownerVerifyInfo;
    /**
     * The JSON constructor sets url to the player url; urlOverride and useUrlOverride are not
     * written by toJson, so a copy or a deserialized video loses them.
     */
    public String url;
    public String urlPlayer;
    public String urlEmbed;
    public String urlMp4;
    public String urlOverride;
    public boolean useUrlOverride;
    public String url240;
    public String url360;
    public String url480;
    public String url720;
    public String url1080;
    public String url1440;
    public String url2160;
    public String hlsUrl;
    public String liveUrl;
    public String dashUrl;
    public String embedUrl;
    public String externalUrl;
    /** "started", "upcoming", "finished", or null for a recorded video. */
    public String liveStatus;
    /** 4: the owner restricted it (the player shows why). */
    public int status;
    public boolean blocked;
    public int spectatorsCount;
    /**
     * balanceVisible only records that a balance object was present; toJson writes the object only
     * while it is true, so the flag and the amount survive a copy together.
     */
    public boolean balanceVisible;
    public int balance;
    /**
     * Works like balanceVisible, for the donations object and its six strings.
     */
    public boolean donationsEnabled;
    public String donationAlertsKey;
    public String donationAlertsReceiver;
    public String donationEmail;
    public String donationEmailName;
    public String donationPhone;
    public String donationPhoneName;
    public int userId;
    /**
     * Neither this nor ownerFemale is read from JSON or written by toJson, so both are false in
     * any copy.
     */
    public boolean ownerSubscribed;
    public boolean ownerFemale;
    /** Where playback starts (ms), as a link asked; resumePosition: where the viewer left it. */
    public long startPosition;
    /**
     * Neither position is written by toJson, so a copy starts both at zero.
     */
    public long resumePosition;
    /**
     * Not serialized either: every copy starts with sound on.
     */
    public boolean soundEnabled = true;
    /**
     * Set only through setLoadTime and not serialized; needsUpdate compares it with
     * SystemClock.elapsedRealtime.
     */
    private long loadTime;
    /** The file on the device of a video that is still to be uploaded. */
    public String filePath;
    /** Who may see the video; kept with the API's object it was read from. */
    public List<PrivacySetting.PrivacyRule> privacyView = new ArrayList<>();
    /**
     * The raw privacy_view object, kept so that toJson writes it back unchanged; the parsed rules
     * are never written and are rebuilt from it on a re-parse.
     */
    private JSONObject privacyViewJson;
    /** Who may comment on the video. */
    public List<PrivacySetting.PrivacyRule> privacyComment = new ArrayList<>();
    private JSONObject privacyCommentJson;

    public VideoFile() {
    }

    /**
     * A null JSON leaves every field at its default, as happens when the Serializer or copy
     * constructor cannot read its JSON.
     */
    public VideoFile(JSONObject json) {
        if (json == null) {
            return;
        }
        ownerId = json.optInt("owner_id");
        videoId = json.optInt("id");
        oid = ownerId;
        vid = videoId;
        accessKey = json.optString("access_key", null);
        // Title and description default to an empty string rather than null when absent.
        title = json.optString("title", "");
        description = json.optString("description", "");
        duration = json.optInt("duration");
        date = json.optInt("date");
        views = json.optInt("views");
        comments = json.optInt("comments");
        filePath = json.optString("file_path", null);
        privacyViewJson = json.optJSONObject("privacy_view");
        privacyCommentJson = json.optJSONObject("privacy_comment");
        // Rules are parsed only when privacy_view is an object and a host is set, and
        // privacy_comment only inside that branch; otherwise both lists stay empty, while the raw
        // objects are still kept for toJson.
        if (privacyViewJson != null && DtoEnvironment.host != null) {
            try {
                privacyView = DtoEnvironment.host.parsePrivacyRules(privacyViewJson);
                if (json.has("privacy_comment")) privacyComment = DtoEnvironment.host.parsePrivacyRules(json.getJSONObject("privacy_comment"));
            } catch (JSONException ignored) {
                // an unreadable privacy leaves the video without rules
            }
        }
        // A missing likes or reposts object leaves its count at zero and its flag false.
        JSONObject likesJson = json.optJSONObject("likes");
        if (likesJson != null) {
            likes = likesJson.optInt("count");
            liked = likesJson.optInt("user_likes") == 1;
        }
        JSONObject repostsJson = json.optJSONObject("reposts");
        if (repostsJson != null) {
            reposts = repostsJson.optInt("count");
            reposted = repostsJson.optInt("user_reposted") == 1;
        }
        added = json.optInt("added") == 1;
        canAdd = json.optInt("can_add") == 1;
        canComment = json.optInt("can_comment") == 1;
        canRepost = json.optInt("can_repost") == 1;
        subscribed = json.optInt("is_subscribed") == 1;
        canSubscribe = json.optInt("can_subscribe") == 1;
        processing = json.optInt("processing") == 1;
        width = json.optInt("width");
        height = json.optInt("height");
        platform = json.optString("platform", null);
        trackCode = json.optString("track_code", null);
        thumbUrl = json.optString("photo_320", null);
        // Each fallback is the value just read: with only photo_320 present, all three thumbnails
        // hold that url.
        imageUrl = json.optString("photo_640", thumbUrl);
        bigThumb = json.optString("photo_800", imageUrl);
        firstFrame = json.optString("first_frame_800", null);
        ownerName = json.optString("owner_name", null);
        ownerPhoto = json.optString("owner_photo", null);
        urlPlayer = json.optString("player", null);
        url = urlPlayer;
        liveStatus = json.optString("live_status", null);
        status = json.optInt("status");
        blocked = json.optInt("blocked") == 1;
        spectatorsCount = json.optInt("spectators");
        userId = json.optInt("user_id");
        JSONObject balanceJson = json.optJSONObject("balance");
        if (balanceJson != null) {
            balanceVisible = true;
            balance = balanceJson.optInt("amount");
        }
        JSONObject donations = json.optJSONObject("donations");
        if (donations != null) {
            donationsEnabled = true;
            donationAlertsKey = donations.optString("key", null);
            donationAlertsReceiver = donations.optString("receiver", null);
            donationEmail = donations.optString("email", null);
            donationEmailName = donations.optString("email_name", null);
            donationPhone = donations.optString("phone", null);
            donationPhoneName = donations.optString("phone_name", null);
        }
        // An explicit live_status wins; otherwise live=1 sets it to upcoming when upcoming is 1,
        // and to started in every other case.
        if (json.optInt("live") == 1 && liveStatus == null) {
            liveStatus = json.optInt("upcoming") == 1 ? "upcoming" : "started";
        }
        JSONObject files = json.optJSONObject("files");
        if (files != null) {
            url240 = files.optString("mp4_240", null);
            url360 = files.optString("mp4_360", null);
            url480 = files.optString("mp4_480", null);
            url720 = files.optString("mp4_720", null);
            url1080 = files.optString("mp4_1080", null);
            url1440 = files.optString("mp4_1440", null);
            url2160 = files.optString("mp4_2160", null);
            hlsUrl = files.optString("hls", null);
            liveUrl = files.optString("hls_live", null);
            dashUrl = files.optString("dash", null);
            externalUrl = files.optString("external", null);
            urlEmbed = externalUrl;
            embedUrl = externalUrl;
            // Takes the first present of the 720, 480, 360 and 240 files; larger ones are not
            // considered, so mp4_360 plus mp4_1080 gives the 360 url. Without a files object it
            // stays null.
            urlMp4 = url720 != null ? url720 : url480 != null ? url480 : url360 != null ? url360 : url240;
        }
    }

    public VideoFile(Serializer serializer) {
        this(parse(serializer.readString()));
    }

    public VideoFile(VideoFile other) {
        // Copies by writing the other video to JSON and parsing that back, so only the fields
        // toJson writes carry over.
        this(other.toJson());
    }

    /**
     * A syntax error yields null instead of an exception, so a bad stored string becomes an empty
     * video.
     */
    private static JSONObject parse(String json) {
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Flags go out as 1 or 0 because the constructor reads each one with optInt == 1, and
            // null values leave their key out. live is not written, but a derived status survives
            // because live_status is. The files object is always written, even with no url in it.
            json.put("owner_id", ownerId).put("id", videoId).put("access_key", accessKey)
                    .put("title", title).put("description", description).put("duration", duration)
                    .put("date", date).put("views", views).put("comments", comments)
                    .put("likes", new JSONObject().put("count", likes).put("user_likes", liked ? 1 : 0))
                    .put("reposts", new JSONObject().put("count", reposts).put("user_reposted", reposted ? 1 : 0))
                    .put("added", added ? 1 : 0).put("can_add", canAdd ? 1 : 0)
                    .put("can_comment", canComment ? 1 : 0).put("can_repost", canRepost ? 1 : 0)
                    .put("is_subscribed", subscribed ? 1 : 0).put("can_subscribe", canSubscribe ? 1 : 0).put("processing", processing ? 1 : 0)
                    .put("width", width).put("height", height).put("platform", platform)
                    .put("track_code", trackCode).put("photo_320", thumbUrl).put("photo_640", imageUrl)
                    .put("photo_800", bigThumb).put("first_frame_800", firstFrame)
                    .put("owner_name", ownerName).put("owner_photo", ownerPhoto).put("player", urlPlayer)
                    .put("live_status", liveStatus).put("status", status).put("blocked", blocked ? 1 : 0)
                    .put("spectators", spectatorsCount).put("user_id", userId).put("file_path", filePath).put("privacy_view", privacyViewJson)
                    .put("privacy_comment", privacyCommentJson)
                    .put("balance", balanceVisible ? new JSONObject().put("amount", balance) : null)
                    .put("donations", donationsEnabled ? new JSONObject().put("key", donationAlertsKey)
                            .put("receiver", donationAlertsReceiver).put("email", donationEmail)
                            .put("email_name", donationEmailName).put("phone", donationPhone)
                            .put("phone_name", donationPhoneName) : null)
                    .put("files", new JSONObject().put("mp4_240", url240).put("mp4_360", url360)
                            .put("mp4_480", url480).put("mp4_720", url720).put("mp4_1080", url1080)
                            .put("mp4_1440", url1440).put("mp4_2160", url2160).put("hls", hlsUrl)
                            .put("hls_live", liveUrl).put("dash", dashUrl).put("external", externalUrl));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    @Override
    public void serializeTo(@NonNull Serializer serializer) {
        serializer.writeString(toJson().toString());
    }

    /** The owner's verified mark (an unverified one while the owner is not loaded). */
    public VerifyInfo getVerifyInfo() {
        // While the owner's mark is null, each call returns a new unverified VerifyInfo, so
        // changes made to it are not kept.
        return ownerVerifyInfo != null ? ownerVerifyInfo : new VerifyInfo();
    }

    /**
     * Any non-null status counts, finished included; isStream is the check that leaves finished
     * broadcasts out.
     */
    public boolean isLive() {
        return liveStatus != null;
    }

    public boolean isUpcoming() {
        return "upcoming".equals(liveStatus);
    }

    public boolean isEnded() {
        return "finished".equals(liveStatus);
    }

    public boolean isLiveFinished() {
        return isEnded();
    }

    public boolean isLiveUpcoming() {
        return isUpcoming();
    }

    /** A video that an outside site plays (YouTube and the like) has no file of its own. */
    public boolean isExternal() {
        // An empty platform string counts as not external, the same as null.
        return platform != null && !platform.isEmpty();
    }

    public boolean isPlayable() {
        // A processing video never plays; otherwise an mp4, HLS or live url, or an outside
        // platform, is enough, so a video with only dashUrl is not playable.
        return !processing && (urlMp4 != null || hlsUrl != null || liveUrl != null || isExternal());
    }

    public boolean isInline() {
        return !isExternal() && isPlayable();
    }

    /** A live stream, on air or still to come. */
    public boolean isStream() {
        return isLive() && !isEnded();
    }

    public boolean isProcessed() {
        return !processing;
    }

    /** Only a preview: the full video is closed to this viewer. */
    public boolean isPreview() {
        // isPreview and isRestricted test the same status.
        return status == 4;
    }

    public boolean isRestricted() {
        return status == 4;
    }

    public boolean isUnavailable() {
        return blocked;
    }

    public boolean isEmpty() {
        // True for a video parsed from null or unreadable JSON, whose ids stay zero.
        return ownerId == 0 && videoId == 0;
    }

    public boolean isInlinePlayable() {
        // An upcoming stream counts as playable but not yet inline; canPlayInline also drops
        // blocked videos.
        return isInline() && !isUpcoming();
    }

    public boolean canPlayInline() {
        return isInlinePlayable() && !blocked;
    }

    /** An adaptive stream: its qualities are the player's tracks, not the video's files. */
    public boolean usePlayerQualities() {
        // hasAutoQuality below asks the same thing: both depend only on hlsUrl.
        return hlsUrl != null;
    }

    /** Known by its ids only (a link or a message): its details still have to be loaded. */
    public boolean needsLoading() {
        return title == null || title.isEmpty() && urlMp4 == null && hlsUrl == null && liveUrl == null;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public long getUpdateTime() {
        return loadTime;
    }

    /** A stream's urls go stale: one loaded more than a minute ago is loaded again. */
    public boolean needsUpdate() {
        // Only streams go stale. loadTime starts at zero and is not serialized, so a stream never
        // given a load time counts as stale whenever the device has been up for more than 60000
        // ms.
        return isStream() && android.os.SystemClock.elapsedRealtime() - loadTime > 60000L;
    }

    public String getPreviewImageUrl() {
        return firstFrame != null ? firstFrame : bigThumb;
    }

    public boolean hasAutoQuality() {
        return hlsUrl != null;
    }

    @Override
    public boolean equals(Object o) {
        // Videos with the same two ids are equal even when every other field differs, so a
        // reloaded copy matches the old one.
        return o instanceof VideoFile && ((VideoFile) o).ownerId == ownerId && ((VideoFile) o).videoId == videoId;
    }

    @Override
    public int hashCode() {
        // Example: ownerId 1 and videoId 2 give 31 + 2 = 33.
        return 31 * ownerId + videoId;
    }

    @Override
    public String toString() {
        // Example: ownerId -5 and videoId 7 give video-5_7.
        return "video" + ownerId + "_" + videoId;
    }
}
