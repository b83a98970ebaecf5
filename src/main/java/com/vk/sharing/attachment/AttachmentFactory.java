/*
 * Wraps each shareable object in the attachment type made for it, with one overload per object
 * type, and builds a new attachment on every call. A music track becomes a podcast attachment or a
 * plain audio one according to its own isPodcast() flag. Callers pass the result on to the sharing
 * flow, where SharingBuilder2.show sends a post attachment to the sharing sheet and any other
 * attachment to the repost screen.
 */
package com.vk.sharing.attachment;

import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.entries.Post;
import com.renrero.next.attachments.PostAttachment;
import com.renrero.next.api.Document;
import com.renrero.next.attachments.VideoAttachment;
import com.renrero.next.attachments.MarketAttachment;
import com.vk.dto.common.Good;
import com.vk.dto.common.VideoFile;
import com.renrero.next.attachments.AudioAttachment;
import com.renrero.next.attachments.AudioPlaylistAttachment;
import com.renrero.next.attachments.DocumentAttachment;
import com.renrero.next.attachments.PodcastAttachment;
import com.renrero.next.attachments.PollAttachment;
import com.vk.dto.polls.Poll;
import com.renrero.next.audio.MusicTrack;
import com.vk.music.dto.Playlist;

/**
 * The attachment that shares an object.
 */
public final class AttachmentFactory {
    private AttachmentFactory() {
    }

    /** A document; a local one (a file of this device) is named by its url, as the attachment keeps it. */
    public static Attachment create(Document document, boolean local) {
        return new DocumentAttachment(document);
    }

    /**
     * Named fromPost rather than create like the other overloads. A PostAttachment is the only
     * kind that SharingBuilder2.show routes to SharingActivity.
     */
    public static Attachment fromPost(Post post) {
        return new PostAttachment(post);
    }

    public static Attachment create(Good good) {
        return new MarketAttachment(good);
    }

    public static Attachment create(VideoFile video) {
        return new VideoAttachment(video);
    }

    public static Attachment create(Playlist playlist) {
        return new AudioPlaylistAttachment(playlist);
    }

    public static Attachment create(Poll poll) {
        return new PollAttachment(poll);
    }

    /** A track, or a podcast episode. */
    public static Attachment create(MusicTrack track) {
        // The track's isPodcast() alone picks the class, so the same track always gets the same
        // attachment type.
        return track.isPodcast() ? new PodcastAttachment(track) : new AudioAttachment(track);
    }
}
