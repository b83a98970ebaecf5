package com.vk.crop;

import android.support.annotation.StringRes;

import com.renrero.next.R;

/**
 * The crop frame's aspect modes. An aspect ratio of 0 keeps the image's own (free crop); NONE sets
 * no restriction at all and is not offered in the menu.
 */
public enum CropOptions {
    NONE(-1, 0f, 0),
    FREE(0, 0f, R.string.crop_free),
    FIRST_PRESET(1, 1f, R.string.crop_square),
    SECOND_PRESET(2, 4f / 3f, R.string.crop_4_3),
    THIRD_PRESET(3, 16f / 9f, R.string.crop_16_9);

    /** The menu item's id, which is also its place in the menu. */
    public final int id;
    public final float aspectRatio;
    @StringRes
    public final int titleRes;

    CropOptions(int id, float aspectRatio, int titleRes) {
        this.id = id;
        this.aspectRatio = aspectRatio;
        this.titleRes = titleRes;
    }
}
