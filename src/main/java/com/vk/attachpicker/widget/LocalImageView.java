package com.vk.attachpicker.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.vk.imageloader.ImageSize;
import com.vk.imageloader.view.VKImageView;
import com.vk.mediastore.MediaStoreEntry;

/**
 * Shows a photo or video of the device's gallery and knows the picture's own size (0 before one is
 * loaded or when the gallery does not tell it).
 */
public class LocalImageView extends VKImageView {
    private int imageWidth;
    private int imageHeight;

    public LocalImageView(Context context) {
        super(context);
    }

    public LocalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load(MediaStoreEntry entry, ImageSize size) {
        imageWidth = entry.width;
        imageHeight = entry.height;
        load(entry.path, size);
    }

    public boolean hasSize() {
        return imageWidth > 0 && imageHeight > 0;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
