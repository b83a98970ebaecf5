/*
 * Describes a sticker by its sticker id, its product id, an optional image, a fallback url and an
 * access key. The serializer carries those five values in a fixed order, while isLocked is worked
 * out again when the sticker is built. getPreviewUrl tries the sticker's own image first, then the
 * stock item for its product, then the stored url.
 */
package com.renrero.next.attachments;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.vk.core.serialize.Serializer;
import com.vk.core.util.AppContextHolder;
import com.vk.dto.common.NotificationImage;
import com.vk.dto.stickers.StickerStockItem;
import com.vk.stickers.StickerConfig;
import com.vk.stickers.StickerStore;
import com.renrero.next.R;

public class StickerAttachment extends DefaultAttachment implements PreviewableAttachment{
	public String accessKey;
	public boolean isLocked;
	public int stickerId, productId;
	public NotificationImage image;
	public String url = null;
	@Nullable
	public String imageUrl;
	/** The url of the sticker's animation, for an animated sticker. */
	public String animationUrl;
    public static final Serializer.Creator<StickerAttachment> CREATOR = new Serializer.Creator<StickerAttachment>() {
        @Override
        public StickerAttachment createFromSerializer(@NonNull Serializer s) {
            return new StickerAttachment(s);
        }

        @Override
        public StickerAttachment[] newArray(int i) {
            return new StickerAttachment[i];
        }
    };

	/**
	 * The no-argument constructor always sets isLocked to true, while the other constructors base
	 * it on StickerStore.isPreLollipop().
	 */
	public StickerAttachment() {
		this.isLocked = true;
	}

    public StickerAttachment(int stickerId, NotificationImage images, String accessKey, int productId) {
	    this.stickerId = stickerId;
	    this.image = images;
	    this.accessKey = accessKey;
	    this.productId = productId;
	    StickerStore.getInstance();
		this.isLocked = !StickerStore.isPreLollipop();
    }

    /**
     * Reads in the same order writeToParcel writes: sticker id, image, product id, url, access
     * key. imageUrl and animationUrl are not read, so they stay null after restoring.
     */
    public StickerAttachment(Serializer s) {
        this.stickerId = s.readInt();
        this.image = (NotificationImage) s.readSerializable(NotificationImage.class.getClassLoader());
	    this.productId = s.readInt();
	    this.url = s.readString();
	    this.accessKey = s.readString();
	    StickerStore.getInstance();
	    this.isLocked = !StickerStore.isPreLollipop();
    }

    @Override
    public final void writeToParcel(@NonNull Serializer s) {
        s.writeInt(this.stickerId);
        s.writeSerializable(this.image);
	    s.writeInt(this.productId);
	    s.writeString(this.url);
	    s.writeString(this.accessKey);
    }

    @Override
    public final String getTitle() {
    	return AppContextHolder.context.getString(R.string.sticker);
    }

    public final boolean isAvailable() {
	    // All three must hold: animation support in the store, a non-empty access key, and
	    // isLocked being true.
	    return StickerStore.getInstance().isAnimationAvailable() && !TextUtils.isEmpty(accessKey) && isLocked;
    }

    @Override
    public final String getPreviewUrl() {
	    if (image != null) {
		    return image.getUrl(StickerConfig.IMAGE_SIZE);
	    }
	    // With no image of its own, the sticker's url comes from its product's stock item at the
	    // configured size. If the store does not know that product, the stored url is used, and it
	    // may be null.
	    StickerStockItem s = StickerStore.getInstance().getStockItemById(productId);
	    if (s != null) {
		    return s.getStickerUrl(stickerId, StickerConfig.IMAGE_SIZE);
	    }
	    return url;
    }
}
