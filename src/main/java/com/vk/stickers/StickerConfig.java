package com.vk.stickers;

import com.vk.core.util.Screen;

/**
 * Sizes, in pixels, that sticker images are shown and requested at.
 */
public final class StickerConfig {

    /** The width a sticker attachment's image is requested for. */
    public static final int IMAGE_SIZE = Screen.dp(128);

    /** The size a sticker attachment is shown at in a post. */
    public static final int stickerSize = IMAGE_SIZE;
    /** The size of the picture of a sticker one sends. */
    public static final int SIZE_STICKER_MY = IMAGE_SIZE;

    /** The size a pack's icon is shown at in the picker's tabs. */
    public static final int iconSize = Screen.dp(48);

    /** The size of a sticker suggested above the write bar. */
    public static final int ITEM_SIZE = Screen.dp(64);

    /** The size of a sticker held down for its preview, and the size its picture is asked for. */
    public static final int PREVIEW_VIEW_SIZE = Screen.dp(192);
    public static final int PREVIEW_IMAGE_SIZE = Screen.dp(256);

    /** The size a sticker is asked for in the stickers keyboard. */
    public static final int keyboardImageSize = Screen.dp(64);

    private StickerConfig() {
    }
}
