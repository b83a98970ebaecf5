/*
 * Builds an IM engine attach from a write-bar attachment by testing its runtime type and copying
 * the identifying fields a message needs (id, owner, and an access key, title or url). Nullable
 * strings are replaced with empty strings before they reach the engine's setters and constructors.
 * A pending photo from the device becomes an image attach marked for upload, while the other kinds
 * refer to items that already exist on the server. convertSticker builds the attach for a sticker
 * picked on the keyboard.
 */
package com.renrero.next.im;

import android.support.annotation.Nullable;

import com.vk.dto.common.Attachment;
import com.vk.dto.common.VideoFile;
import com.vk.dto.photo.Photo;
import com.vk.dto.stickers.StickerItem;
import com.vk.dto.stories.model.StoryEntry;
import com.vk.im.engine.models.Image;
import com.vk.im.engine.models.ImageList;
import com.vk.im.engine.models.Sticker;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachAudio;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.AttachMarket;
import com.vk.im.engine.models.attaches.AttachSticker;
import com.vk.im.engine.models.attaches.AttachStory;
import com.vk.im.engine.models.attaches.AttachSyncState;
import com.vk.im.engine.models.attaches.AttachVideo;
import com.vk.im.engine.models.attaches.AttachWall;
import com.renrero.next.attachments.AudioAttachment;
import com.renrero.next.attachments.DocumentAttachment;
import com.renrero.next.attachments.MarketAttachment;
import com.renrero.next.attachments.PendingPhotoAttachment;
import com.renrero.next.attachments.PhotoAttachment;
import com.renrero.next.attachments.PostAttachment;
import com.renrero.next.attachments.StickerAttachment;
import com.renrero.next.attachments.StoryAttachment;
import com.renrero.next.attachments.VideoAttachment;

/**
 * Turns the write bar's attachments into the IM engine's attaches, the other way from
 * AttachToAttachmentConverter: the saved photos, videos, audios, documents, wall posts, stickers and
 * market items a message is sent with, the stories it answers, and the pictures on the device it
 * uploads first.
 */
public final class AttachmentToAttachConverter {
    public static final AttachmentToAttachConverter instance = new AttachmentToAttachConverter();

    private AttachmentToAttachConverter() {
    }

    /**
     * The attach for an attachment, or null for kinds a message does not carry.
     */
    @Nullable
    public static Attach convert(Attachment attachment) {
        // The first matching type wins. An attachment of none of these types, or a post with no
        // entry, yields null.
        if (attachment instanceof PhotoAttachment) {
            final Photo photo = ((PhotoAttachment) attachment).photo;
            final AttachImage image = new AttachImage();
            image.setId(photo.id);
            image.setOwnerId(photo.ownerId);
            // The engine's fields take empty strings rather than null, so a missing access key is
            // stored as "".
            image.setAccessKey(photo.accessKey == null ? "" : photo.accessKey);
            return image;
        }
        if (attachment instanceof PendingPhotoAttachment) {
            final AttachImage image = new AttachImage();
            // A picture on the device carries only its file uri, as a one-item local image list
            // with no id or owner. UPLOAD_REQUIRED marks it as needing upload, and
            // AttachToAttachmentConverter.toPhoto reads these local images back while the server
            // list is empty.
            image.setLocalImageList(java.util.Collections.singletonList(new Image(((PendingPhotoAttachment) attachment).fileUri)));
            image.setSyncState(AttachSyncState.UPLOAD_REQUIRED);
            return image;
        }
        if (attachment instanceof VideoAttachment) {
            final VideoFile file = ((VideoAttachment) attachment).getVideo();
            final AttachVideo video = new AttachVideo();
            // vid and oid are the names AttachToAttachmentConverter.toVideoFile fills alongside
            // videoId and ownerId.
            video.setId(file.vid);
            video.setOwnerId(file.oid);
            video.setTitle(file.title == null ? "" : file.title);
            return video;
        }
        if (attachment instanceof DocumentAttachment) {
            final DocumentAttachment doc = (DocumentAttachment) attachment;
            final AttachDoc attach = new AttachDoc();
            attach.setId(doc.id);
            attach.setOwnerId(doc.ownerId);
            attach.setTitle(doc.title == null ? "" : doc.title);
            // A null title or url becomes "", as with the other string fields.
            attach.setUrl(doc.url == null ? "" : doc.url);
            return attach;
        }
        if (attachment instanceof AudioAttachment) {
            final AttachAudio audio = new AttachAudio();
            audio.setId(((AudioAttachment) attachment).track.id);
            audio.setOwnerId(((AudioAttachment) attachment).track.ownerId);
            return audio;
        }
        // A post attachment whose entry is null cannot give a post id, so it skips this branch
        // and, matching no later type, returns null.
        if (attachment instanceof PostAttachment && ((PostAttachment) attachment).entry != null) {
            final AttachWall wall = new AttachWall();
            wall.setPostId(((PostAttachment) attachment).entry.getPostId());
            wall.setOwnerId(((PostAttachment) attachment).entry.getOwnerId());
            return wall;
        }
        if (attachment instanceof StickerAttachment) {
            final StickerAttachment sticker = (StickerAttachment) attachment;
            // The sticker model gets the attachment's url (or "") and an empty ImageList. The last
            // argument is "" here, where convertSticker passes its referrer.
            return new AttachSticker(sticker.stickerId, sticker.productId, new Sticker(sticker.stickerId, new ImageList(), sticker.url == null ? "" : sticker.url), "");
        }
        if (attachment instanceof StoryAttachment) {
            final StoryEntry entry = ((StoryAttachment) attachment).getEntry();
            // A story is referenced by its owner, id and access key. Its sync state is DONE,
            // unlike the pending photo's UPLOAD_REQUIRED, and its remaining arguments are zero,
            // empty strings, empty image lists, new upload params or null.
            return new AttachStory(entry.ownerId, 0, AttachSyncState.DONE, "", entry.accessKey == null ? "" : entry.accessKey,
                    entry.id, new AttachStory.UploadParams(), null, null, new ImageList(), new ImageList(), "", "");
        }
        if (attachment instanceof MarketAttachment) {
            final AttachMarket market = new AttachMarket();
            market.setId(((MarketAttachment) attachment).good.id);
            market.setOwnerId(((MarketAttachment) attachment).good.ownerId);
            return market;
        }
        return null;
    }

    /**
     * A sticker picked on the keyboard.
     */
    public static Attach convertSticker(int stickerId, StickerItem sticker, @Nullable String referrer) {
        // Only the sticker id is known here, so the product id is 0 and the url is empty; a null
        // referrer becomes "".
        return new AttachSticker(stickerId, 0, new Sticker(stickerId, new ImageList(), ""), referrer == null ? "" : referrer);
    }
}
