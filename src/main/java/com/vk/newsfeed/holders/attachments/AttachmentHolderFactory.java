/*
 * Maps an attachment to the view holder that renders it by testing its runtime type in a fixed
 * order. For several types, a property of the attachment then picks between two variants, such as
 * large or small and rich or plain. Unknown types yield null, so callers must handle a missing
 * holder. The INSTANCE singleton carries no state, and createHolder is static.
 */
package com.vk.newsfeed.holders.attachments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.vk.dto.common.Attachment;
import com.renrero.next.attachments.AlbumAttachment;
import com.renrero.next.attachments.ArticleAttachment;
import com.renrero.next.attachments.AudioAttachment;
import com.renrero.next.attachments.AudioPlaylistAttachment;
import com.renrero.next.attachments.ChronicleAttachment;
import com.renrero.next.attachments.DocumentAttachment;
import com.renrero.next.attachments.GeoAttachment;
import com.renrero.next.attachments.GraffitiAttachment;
import com.renrero.next.attachments.LinkAttachment;
import com.renrero.next.attachments.MarketAlbumAttachment;
import com.renrero.next.attachments.MarketAttachment;
import com.renrero.next.attachments.NoteAttachment;
import com.renrero.next.attachments.PhotoAttachment;
import com.renrero.next.attachments.PodcastAttachment;
import com.renrero.next.attachments.PollAttachment;
import com.renrero.next.attachments.PrettyCardAttachment;
import com.renrero.next.attachments.SnippetAttachment;
import com.renrero.next.attachments.StickerAttachment;
import com.renrero.next.attachments.VideoAttachment;
import com.renrero.next.attachments.WikiAttachment;
import com.renrero.next.ui.holder.video.SingleVideoHolder;
import com.renrero.next.ui.holder.video.VideoAttachmentHolder;

public final class AttachmentHolderFactory {
    /**
     * Set once in the static initializer; the private constructor keeps it the only instance.
     */
    public static final AttachmentHolderFactory INSTANCE;

    private AttachmentHolderFactory() {
    }

    @Nullable
    public static AttachmentHolder createHolder(@NonNull Attachment attach, @NonNull ViewGroup parent) {
        // The first matching instanceof wins, so the order matters whenever one listed attachment
        // class extends another.
        if (attach instanceof PhotoAttachment) {
            return new PhotoHolder(parent);
        } else if(attach instanceof VideoAttachment) {
            VideoAttachment video = (VideoAttachment) attach;
            // Videos that are playable, or whose getShitAttachment() is non-null, get
            // SingleVideoHolder; every other video gets VideoAttachmentHolder.
            return video.isPlayable() || video.getShitAttachment() != null ? new SingleVideoHolder(parent) : new VideoAttachmentHolder(parent);
        } else if(attach instanceof AlbumAttachment) {
            return new AlbumAttachmentHolder(parent);
        } else if (attach instanceof MarketAlbumAttachment) {
            return new MarketAlbumAttachmentHolder(parent);
        } else if (attach instanceof StickerAttachment) {
            // An available sticker uses StickerAttachmentHolder; an unavailable one falls back to
            // StickerHolder.
            return ((StickerAttachment)attach).isAvailable()
                    ? new StickerAttachmentHolder(parent)
                    : new StickerHolder(parent);
        } else if(attach instanceof DocumentAttachment) {
            DocumentAttachment doc = (DocumentAttachment) attach;
            // A GIF is checked first. Otherwise a non-empty thumbUrl picks DocThumbHolder. For
            // example, a non-GIF document whose thumbUrl is null or "" ends in
            // DocumentAttachHolder, because TextUtils.isEmpty treats both values as empty.
            return doc.isGif() ? new AnimationHolder(parent) : (!TextUtils.isEmpty(doc.thumbUrl) ? new DocThumbHolder(parent) : new DocumentAttachHolder(parent));
        } else if(attach instanceof AudioAttachment) {
            return new AudioAttachmentHolder(parent);
        } else if(attach instanceof LinkAttachment) {
            return new LinkAttachmentHolder(parent);
        } else if(attach instanceof SnippetAttachment) {
            // When imageDisabled is set, the small snippet layout is used, and that holder also
            // drops its padding when binding.
            return ((SnippetAttachment) attach).imageDisabled ? new SnippetSmallHolder(parent) : new SnippetLargeHolder(parent);
        } else if(attach instanceof ArticleAttachment) {
            // isLarge chooses between the large and the small article holder.
            return ((ArticleAttachment) attach).isLarge() ? new ArticleLargeHolder(parent) : new ArticleSmallHolder(parent);
        } else if(attach instanceof PollAttachment) {
            return new PollAttachmentHolder(parent, null);
        } else if(attach instanceof AudioPlaylistAttachment) {
            return new AudioPlaylistAttachmentHolder(parent);
        } else if(attach instanceof MarketAttachment) {
            return new MarketAttachmentHolder(parent);
        } else if(attach instanceof NoteAttachment) {
            return new NoteAttachmentHolder(parent);
        } else if(attach instanceof WikiAttachment) {
            return new WikiHolder(parent);
        } else if(attach instanceof GeoAttachment) {
            // Type 1 maps to a place, 2 to a check-in and 3 to a location. Any other value,
            // including 0 or a negative one, falls back to GeoPreviewHolder.
            switch (((GeoAttachment) attach).type) {
                case 1:
                    return new GeoPlaceHolder(parent);
                case 2:
                    return new GeoCheckinHolder(parent);
                case 3:
                    return new GeoLocationHolder(parent);
                default:
                    return new GeoPreviewHolder(parent);
            }
        } else if(attach instanceof PrettyCardAttachment) {
            return new PrettyCardHolder(parent);
        } else if(attach instanceof GraffitiAttachment) {
            return new GraffitiHolder(parent);
        } else if(attach instanceof ChronicleAttachment) {
            return new ChronicleHolder(parent);
        } else if (attach instanceof PodcastAttachment) {
            return new PodcastAttachmentHolder(parent);
        }

        // Reached for attachment types not matched above; callers get null rather than an
        // exception.
        return null;
    }

    static {
        // Runs when the class loads, so INSTANCE is non-null before any access.
        AttachmentHolderFactory instance = new AttachmentHolderFactory();
        INSTANCE = instance;
    }
}
