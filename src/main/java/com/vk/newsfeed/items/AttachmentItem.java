/*
 * Wraps one attachment of a feed entry as a list state, with an optional autoplay flag.
 * getVideoMedia decides which media the item offers for autoplay from its view type and the
 * attachment's class. The shorter constructors end in the five-argument form with autoPlay null.
 */
package com.vk.newsfeed.items;

import com.vk.dto.common.Attachment;
import com.vk.dto.newsfeed.entries.NewsEntry;
import com.renrero.next.attachments.VideoAttachment;
import com.renrero.next.media.MediaSource2;
import com.renrero.next.ui.entries.AttachmentState;
import com.renrero.next.ui.holder.video.BaseAutoPlayHolder;

public final class AttachmentItem extends AttachmentState {

    private final Attachment attachment;
    /**
     * Boxed so it can be null, which is what the shorter constructors leave it as.
     */
    private final Boolean autoPlay;

    public AttachmentItem(NewsEntry entry, NewsEntry newEntry, int section, Attachment attachment) {
        // Passes null and a mask of 16 on to the six-argument form.
        this(entry, newEntry, section, attachment, null, 16);
    }

    public AttachmentItem(NewsEntry entry, NewsEntry newEntry, int section, Attachment attachment, Boolean autoPlay) {
        super(entry, newEntry, section);
        this.attachment = attachment;
        this.autoPlay = autoPlay;
    }

    // default-arguments form: autoPlay and the mask are ignored, autoPlay becomes null
    public AttachmentItem(NewsEntry entry, NewsEntry newEntry, int section, Attachment attachment, Boolean autoPlay, int defaultsMask) {
        this(entry, newEntry, section, attachment, null);
    }

    @Override
    public final MediaSource2 getVideoMedia() {
        // A view type that is not an autoplay type gives null before the attachment is looked at.
        // VideoAttachment is checked before MediaSource2, so a video attachment gives its player,
        // and any other MediaSource2 gives itself only if isAutoPlayable.
        if (!BaseAutoPlayHolder.isAutoPlayType(getViewType())) {
            return null;
        } else if (attachment instanceof VideoAttachment) {
            return ((VideoAttachment) attachment).getPlayer();
        } else if (attachment instanceof MediaSource2) {
            return ((MediaSource2) attachment).isAutoPlayable() ? (MediaSource2) attachment : null;
        } else {
            return null;
        }
    }

    public final Attachment getAttachment() {
        return attachment;
    }

    public final Boolean getAutoPlay() {
        return autoPlay;
    }
}
