/*
 * Wraps a VideoFile as a feed attachment and connects it to a shared inline player. Either
 * constructor sets the player only when the video is playable, taking the instance from
 * AutoPlayInstanceHolder. Tracking data (access key, statistic, ref) is stored first and then
 * pushed into the player by setVideo or refreshPlayer. The muted flag switches the player's
 * statistics on or off. Static helpers build the caption text and a key for the screen on show,
 * and writeTo and the serializer constructor must keep the same field order.
 */
package com.renrero.next.attachments;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.vk.core.fragments.BaseFragment2;
import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.vk.core.util.ContextUtils;
import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;
import com.vk.dto.common.VideoFile;
import com.vk.dto.newsfeed.entries.ShitAttachment;
import com.vk.core.fragments.FragmentHost;
import com.vk.newsfeed.json.JsonAttachment;
import com.renrero.next.R;
import com.renrero.next.auth.AuthManager;
import com.renrero.next.cache.TimeFormatter;
import com.renrero.next.data.PostInteract;
import com.renrero.next.media.AutoPlayInstanceHolder;
import com.renrero.next.media.VideoPlaybackController;
import com.renrero.next.media.VideoPlayer;
import com.renrero.next.statistics.Statistic;
import com.renrero.next.utils.L;

import java.util.ArrayList;
import java.util.List;

import me.brasavel.appkit.a.PagedFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Информация о видеозаписи
 */
public class VideoAttachment extends DefaultAttachment implements Image.ConvertToImage, JsonAttachment, ThumbnailAttachment, PlayableAttachment, ContentAttachment {

    /**
     * Rebuilds instances through the serializer constructor, which reads the fields in the order
     * writeTo wrote them.
     */
    public static final com.vk.core.serialize.Serializer.Creator<VideoAttachment> CREATOR = new com.vk.core.serialize.Serializer.Creator<VideoAttachment>() {
        @Override
        public final VideoAttachment createFromSerializer(@NonNull Serializer serializer) {
            return new VideoAttachment(serializer);
        }

        @Override
        public final VideoAttachment[] newArray(int i) {
            return new VideoAttachment[i];
        }
    };

    /**
     * Read once per instance, so a later change to the setting does not affect existing
     * attachments; getImageUrl uses it.
     */
    private final boolean useLiveTitle = TimeFormatter.isLiveTitleEnabled();
    /**
     * writeTo does not write it, so a restored attachment has no statistic until setStatistic is
     * called.
     */
    private transient Statistic statistic;
    /**
     * Can be null only when restored from a serializer, and most methods dereference it without a
     * check.
     */
    private VideoFile video;
    private String accessKey;
    private PostInteract postInteract;
    private boolean muted;
    private String ref;
    private boolean playable;
    /**
     * Null when the video was not playable at construction, so every use is guarded.
     */
    private VideoPlaybackController player;
    private ShitAttachment shitAttachment;

    /**
     * Reads video, accessKey, postInteract and muted in writeTo's order; ref, statistic and
     * shitAttachment start out null.
     */
    public VideoAttachment(@NonNull Serializer serializer) {
        video = (VideoFile) serializer.readSerializable(VideoFile.class.getClassLoader());
        accessKey = serializer.readString();
        postInteract = (PostInteract) serializer.readSerializable(PostInteract.class.getClassLoader());
        muted = serializer.readBoolean();
        // Null-guarded here because a serialized video may be absent, unlike in the other
        // constructor.
        playable = video != null && video.isPlayable();
        player = playable ? AutoPlayInstanceHolder.obtain(video) : null;
        // Reapplies the restored flag to the newly obtained player so its statistics match muted.
        setMuted(muted);
    }

    public VideoAttachment(@NonNull VideoFile video) {
        this.video = video;
        playable = video.isPlayable();
        // No tracker data is given to the player here; refreshPlayer or setVideo supplies it
        // later.
        player = playable ? AutoPlayInstanceHolder.obtain(video) : null;
    }

    public static String getDescription(Context context, VideoFile video) {
        return buildDescription(context, video, true);
    }

    public static String getDescriptionForWidth(Context context, VideoFile video, int width) {
        // Below 100 dp of width the title is dropped, so a narrow view shows only the duration.
        return buildDescription(context, video, width >= me.brasavel.appkit.c.ViewHelper.dp(100.0F));
    }

    /**
     * Upcoming, then live, replace everything else; otherwise the title (if allowed) and the
     * formatted duration are joined with " · ", for example a title with duration 75 gives the
     * title, the separator, then the formatted 75 seconds.
     */
    private static String buildDescription(Context context, VideoFile video, boolean title) {
        String viewsStr = "";
        if (!TextUtils.isEmpty(video.title) && title) {
            viewsStr = video.title;
        }
        if (video.isUpcoming()) {
            return context.getString(R.string.video_live_upcoming);
        }
        if (video.isLive()) {
            return context.getString(R.string.video_live).toUpperCase();
        }
        // A zero or negative duration leaves only the title, or an empty string if there is none.
        if (video.duration > 0) {
            String duration = TimeFormatter.formatDuration(video.duration);
            if (TextUtils.isEmpty(viewsStr)) {
                viewsStr = duration;
            } else {
                viewsStr = viewsStr + " · " + duration;
            }
        }
        return viewsStr;
    }

    /**
     * Returns the hash of the visible page for a paged fragment, else of the current fragment, and
     * 0 when the activity is not a FragmentHost or has no current fragment.
     */
    public static int getCurrentScreenHash(Context context) {
        Activity activity = ContextUtils.findActivity(context);
        BaseFragment2 fragment = activity instanceof FragmentHost ? ((FragmentHost) activity).getFragmentNavigator().getCurrentFragment() : null;
        if (fragment instanceof PagedFragment)
            return ((PagedFragment) fragment).getPageFragment(((PagedFragment) fragment).getCurrentPage()).hashCode();
        else if (fragment != null)
            return fragment.hashCode();
        return 0;
    }

    public static VideoAttachment fromJson(@NonNull JSONObject json) {
        return new VideoAttachment(new VideoFile(json.optJSONObject("video")));
    }

    /**
     * Chooses the player by isInlinePlayable and leaves the playable flag unchanged; it passes the
     * tracker whatever accessKey, statistic and ref are already set, so set those first.
     */
    public final void setVideo(VideoFile video) {
        this.video = video;
        player = video.isInlinePlayable() ? AutoPlayInstanceHolder.obtain(video) : null;
        if (player != null) {
            player.initTracker(this.accessKey, this.statistic, this.ref);
        }
    }

    public static boolean isOwnVideo(VideoFile video) {
        return video.ownerId == AuthManager.getCurrent().getUid();
    }

    /**
     * Obtains a player whether or not the video is playable.
     */
    public final void setShitAttachment(ShitAttachment shitAttachment) {
        this.shitAttachment = shitAttachment;
        //noinspection ConstantConditions
        player = AutoPlayInstanceHolder.obtain(video);
    }

    /**
     * Does nothing when there is no player.
     */
    public final void setPlayerCallback(@NonNull VideoPlayer callback) {
        if (player != null)
            player.attachView(callback);
    }

    public static float getAspectRatio() {
        // 16:9 width to height.
        return 1.7777778f;
    }

    @Override
    @Nullable
    public final Image getImage() {
        List<ImageSize> s = new ArrayList<>();
        // A single size entry built from the video's main image URL.
        s.add(new ImageSize(video.imageUrl, 6400, 3600, 'z'));
        return new Image(s);
    }

    @Override
    public void writeTo(@NonNull Serializer dest) {
        dest.writeSerializable(video);
        dest.writeString(accessKey);
        dest.writeSerializable(postInteract);
        dest.writeBoolean(muted);
    }

    public final void setStatistic(Statistic statistic) {
        this.statistic = statistic;
    }

    public final void setInteractData(String accessKey, @Nullable PostInteract postInteract) {
        setInteractData(accessKey, postInteract, null);
    }

    /**
     * accessKey and ref are replaced on every call, but postInteract is accepted only once; a
     * non-empty trackCode sets muted and drops the postInteract. The player is not updated here,
     * so call refreshPlayer afterwards.
     */
    public final void setInteractData(String accessKey, @Nullable PostInteract postInteract, @Nullable String ref) {
        this.accessKey = accessKey;
        this.ref = ref;
        if (this.postInteract == null && postInteract != null) {
            muted = !TextUtils.isEmpty(postInteract.trackCode);
            if (!muted) {
                this.postInteract = postInteract;
            }
        }
    }

    @Override
    public final Image.ConvertToImage.Type getType() {
        // A null video counts as a plain video.
        return video != null && video.isLive() ? Image.ConvertToImage.Type.live : Image.ConvertToImage.Type.video;
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
        if (player != null)
            player.setStatsEnabled(!muted);
    }

    @Override
    public final String getTitle() {
        return AppContextHolder.context.getString(R.string.video);
    }

    @Override
    public int getType2() {
        return 3;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // If the video's JSON fails, the error is logged and the object is returned without a
        // "video" key.
        JSONObject obj = JsonAttachment.Companion.serializeType(this);
        try {
            obj.put("video", video.toJson());
        } catch (JSONException e) {
            L.d(e);
        }
        return obj;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is owner id plus video id. Attachments without a video are never equal, not
        // even to themselves.
        return obj instanceof VideoAttachment
                && video != null
                && ((VideoAttachment) obj).video != null
                && video.ownerId == ((VideoAttachment) obj).video.ownerId
                && video.videoId == ((VideoAttachment) obj).video.videoId;
    }

    public final VideoFile getVideo() {
        return video;
    }

    public final boolean isMuted() {
        return muted;
    }

    @Override
    public int hashCode() {
        return video != null ? video.hashCode() : 0;
    }

    public final String getAccessKey() {
        return accessKey;
    }

    @Override
    public final String getImageUrl() {
        // Autoplaying videos may use the alternative preview when enabled
        if (playable && useLiveTitle) {
            // An empty preview URL falls back to the regular image URL.
            String liveTitle = video.getPreviewImageUrl();
            if (!TextUtils.isEmpty(liveTitle)) {
                return liveTitle;
            }
        }
        return video.imageUrl;
    }

    public final ShitAttachment getShitAttachment() {
        return shitAttachment;
    }

    @Nullable
    public final PostInteract getPostInteract() {
        return postInteract;
    }

    public final Statistic getStatistic() {
        return statistic;
    }

    public final String getRef() {
        return ref;
    }

    @Nullable
    public final VideoPlaybackController getPlayer() {
        return player;
    }

    public final boolean isPlayable() {
        return playable;
    }

    public final String getTitle2() {
        return getImageUrl();
    }

    /**
     * Pushes the current tracking data and muted state into the player, for use after
     * setInteractData or setStatistic.
     */
    public final void refreshPlayer() {
        if (player != null) {
            player.initTracker(this.accessKey, this.statistic, this.ref);
            player.setStatsEnabled(!muted);
        }
    }

    @Override
    public final String toString() {
        return video.toString();
    }
}
