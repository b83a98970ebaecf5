/*
 * Copies the IM engine's image, video and document attaches field by field into the app's Photo,
 * VideoFile and Document models, and into the write bar's attachment types. convert picks the
 * mapping by the attach's runtime type. The list helpers apply the same per-item mappings to whole
 * lists, and docsToPhotos lets documents be shown as photos. Every method is static and builds a
 * new object, keeping no state between calls.
 */
package com.renrero.next.im;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.vk.dto.common.Attachment;
import com.vk.dto.common.Image;
import com.vk.dto.common.ImageSize;
import com.vk.dto.common.VideoFile;
import com.vk.dto.photo.Photo;
import com.vk.im.engine.models.attaches.Attach;
import com.vk.im.engine.models.attaches.AttachDoc;
import com.vk.im.engine.models.attaches.AttachImage;
import com.vk.im.engine.models.attaches.AttachVideo;
import com.renrero.next.api.Document;
import com.renrero.next.attachments.DocumentAttachment;
import com.renrero.next.attachments.PhotoAttachment;
import com.renrero.next.attachments.VideoAttachment;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the IM engine's attaches into the app's own photo, video and document types, for the
 * app's viewers and for the write bar when a sent message is edited.
 */
public final class AttachToAttachmentConverter {

    /**
     * The private constructor leaves the class as a holder of static methods; no instance is made.
     */
    private AttachToAttachmentConverter() {
    }

    /**
     * The write bar's attachment for an attach, or null for kinds the write bar does not hold.
     */
    @Nullable
    public static Attachment convert(Attach attach) {
        // The type checks are exclusive, and any other attach (an audio, a sticker, ...) falls
        // through to null, so callers must handle a null result.
        if (attach instanceof AttachImage) {
            return new PhotoAttachment(toPhoto((AttachImage) attach));
        }
        if (attach instanceof AttachVideo) {
            return new VideoAttachment(toVideoFile((AttachVideo) attach));
        }
        if (attach instanceof AttachDoc) {
            return new DocumentAttachment(toDocument((AttachDoc) attach));
        }
        return null;
    }

    /**
     * For a value already typed as AttachVideo, the compiler picks this overload over the general
     * convert, and it gives the same VideoFile as toVideoFile.
     */
    public static VideoFile convert(AttachVideo video) {
        return toVideoFile(video);
    }

    public static VideoFile toVideoFile(AttachVideo video) {
        final VideoFile file = new VideoFile();
        // The owner and id are written under both field names, so code that reads either name sees
        // the same value.
        file.ownerId = file.oid = video.getOwnerId();
        file.videoId = file.vid = video.getId();
        // An empty access key, platform or local path is stored as null, so later code only has to
        // test for null; an access key of "" ends up null, not "".
        file.accessKey = TextUtils.isEmpty(video.getAccessKey()) ? null : video.getAccessKey();
        file.title = video.getTitle();
        file.description = video.getDescription();
        file.duration = video.getDuration();
        file.width = video.getWidth();
        file.height = video.getHeight();
        file.platform = TextUtils.isEmpty(video.getPlatform()) ? null : video.getPlatform();
        file.views = video.getViews();
        file.processing = video.isProcessing();
        file.filePath = TextUtils.isEmpty(video.getLocalFile()) ? null : video.getLocalFile();
        // The first image's url becomes the thumbnail, and the last one's becomes both the image
        // and the big thumbnail. With a single image, all three share one url; an empty list
        // leaves them unset.
        final List<com.vk.im.engine.models.Image> images = video.getImageList();
        if (!images.isEmpty()) {
            file.thumbUrl = images.get(0).getUrl();
            file.imageUrl = file.bigThumb = images.get(images.size() - 1).getUrl();
        }
        return file;
    }

    public static List<Photo> imagesToPhotos(List<AttachImage> images) {
        final List<Photo> photos = new ArrayList<>(images.size());
        for (final AttachImage image : images) {
            photos.add(toPhoto(image));
        }
        return photos;
    }

    /**
     * Each document becomes a photo with a single size of 0 by 0: its preview url when it is
     * previewable, else the document's own url.
     */
    public static List<Photo> docsToPhotos(List<AttachDoc> docs) {
        final List<Photo> photos = new ArrayList<>(docs.size());
        for (final AttachDoc doc : docs) {
            final List<ImageSize> sizes = new ArrayList<>();
            sizes.add(new ImageSize(doc.isPreviewable() ? doc.getPreviewUrl() : doc.getUrl(), 0, 0));
            final Photo photo = new Photo(new Image(sizes));
            photo.id = doc.getId();
            photo.ownerId = doc.getOwnerId();
            // The long date is cast to int, which keeps only its low 32 bits if it were ever
            // beyond int range.
            photo.date = (int) doc.getDate();
            photos.add(photo);
        }
        return photos;
    }

    public static Document toDocument(AttachDoc doc) {
        final Document document = new Document();
        document.id = doc.getId();
        document.ownerId = doc.getOwnerId();
        document.title = doc.getTitle();
        document.ext = doc.getExtension();
        // The long size is narrowed the same way, so a size above Integer.MAX_VALUE would wrap.
        document.size = (int) doc.getSize();
        // When the url is empty, the local file uri is used instead, so a document that exists
        // only on the device still has an address to open.
        document.url = TextUtils.isEmpty(doc.getUrl()) ? doc.getLocalFileUri() : doc.getUrl();
        document.date = (int) doc.getDate();
        document.type = doc.getType();
        // Only previewable documents get a thumbnail; others keep null.
        document.thumbUrl = doc.isPreviewable() ? doc.getPreviewUrl() : null;
        return document;
    }

    private static Photo toPhoto(AttachImage image) {
        final List<ImageSize> sizes = new ArrayList<>();
        // The server's image sizes are used, but while that list is empty the local images are
        // read instead; AttachmentToAttachConverter fills only the local list for a picture still
        // on the device.
        final List<com.vk.im.engine.models.Image> images =
                image.getImageList().isEmpty() ? image.getLocalImageList() : image.getImageList();
        for (final com.vk.im.engine.models.Image size : images) {
            sizes.add(new ImageSize(size.getUrl(), size.getWidth(), size.getHeight()));
        }
        final Photo photo = new Photo(new Image(sizes));
        photo.id = image.getId();
        photo.ownerId = image.getOwnerId();
        photo.albumId = image.getAlbumId();
        photo.date = (int) image.getDate();
        photo.accessKey = TextUtils.isEmpty(image.getAccessKey()) ? null : image.getAccessKey();
        return photo;
    }
}
