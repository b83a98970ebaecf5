/*
 * Wraps a market album for attaching, serializes only the album itself, and derives a preview
 * image url from the album's photo.
 */
package com.renrero.next.attachments;

import android.support.annotation.NonNull;

import com.vk.core.serialize.Serializer;
import com.vk.dto.common.GoodAlbum;
import com.vk.dto.common.ImageSize;

public class MarketAlbumAttachment extends DefaultAttachment implements UrlAttachment, SizedAttachment, ContentAttachment {
    public static final Serializer.Creator<MarketAlbumAttachment> CREATOR = new Serializer.Creator<MarketAlbumAttachment>() {
        public MarketAlbumAttachment createFromSerializer(Serializer s) {
            return new MarketAlbumAttachment((GoodAlbum) s.readSerializable(GoodAlbum.class.getClassLoader()));
        }

        public MarketAlbumAttachment[] newArray(int size) {
            return new MarketAlbumAttachment[size];
        }
    };
    public GoodAlbum album;
    private int previewWidth;
    private int previewHeight;

    /**
     * When the photo's 604-wide image reports zero width and height and its url ends in ".gif",
     * the preview size is fixed at 432 by 249, which getUrl then uses. Otherwise both stay 0, and
     * a null photo skips the check.
     */
    public MarketAlbumAttachment(GoodAlbum album) {
        this.album = album;
        if (this.album.photo != null) {
            ImageSize size = this.album.photo.getImageByWidth(604);
            boolean isGif = size.getWidth() == 0 && size.getHeight() == 0 && size.getUrl().endsWith(".gif");
            if (isGif) {
                previewWidth = 432;
                previewHeight = 249;
            }
        }
    }

    @Override
    public final void writeTo(@NonNull Serializer s) {
        // Only the album is written; previewWidth and previewHeight are computed again by the
        // constructor when CREATOR rebuilds the attachment.
        s.writeSerializable(album);
    }

    @Override
    public final int getType2() {
        return 2;
    }

    @Override
    public final String getUrl() {
        if (album.photo == null) {
            return null;
        }

        // previewWidth is 0 except in the GIF case, so otherwise the 604 image is requested.
        return album.photo.getImageByWidth(previewWidth > 0 ? previewWidth : 604).getUrl();
    }

    @Override
    public String toString() {
        // Owner -1 and album 3 give "market_album-1_3".
        return "market_album" + album.ownerId + "_" + album.id;
    }

    /**
     * Fixed at 1.5 for every album, whatever the preview size.
     */
    public static float getAspectRatio() {
        return 1.5f;
    }
}
