package com.vk.stickers;

import com.renrero.next.R;

/**
 * The stickers keyboard's resources, under the names its code asks for them by.
 */
public final class StickerResources {
    private StickerResources() {
    }

    public static final class Anim {
        public static final int keyboard_pop_up_animation = R.style.KeyboardPopUpAnimation;
    }

    public static final class Id {
        public static final int keyboard_popup_tag = R.id.keyboard_popup_tag;
        public static final int id = R.id.id;
        public static final int title = R.id.title;
        public static final int subtitle = R.id.subtitle;
        public static final int sticker_button = R.id.sticker_button;
        public static final int sticker_ok = R.id.sticker_ok;
        public static final int sticker_progress = R.id.sticker_progress;
        public static final int sticker_error = R.id.sticker_error;
    }

    public static final class Drawable {
        public static final int bg_stickers_suggestions_left = R.drawable.bg_stickers_suggestions_left;
        public static final int bg_stickers_suggestions_center = R.drawable.bg_stickers_suggestions_center;
        public static final int bg_stickers_suggestions_right = R.drawable.bg_stickers_suggestions_right;
    }

    public static final class Dimen {
        public static final int left_menu_size = R.dimen.left_menu_size;
    }

    public static final class Layout {
        public static final int sticker_keyboard_header = R.layout.sticker_keyboard_header;
    }

    public static final class Color {
        public static final int header_blue = R.color.header_blue;
    }

    public static final class StringRes {
        public static final int sticker_added = R.string.sticker_added;
        public static final int price_free = R.string.price_free;
        public static final int unavailable = R.string.unavailable;
    }
}
