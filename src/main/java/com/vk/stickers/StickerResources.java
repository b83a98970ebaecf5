/*
 * Nested holder classes that re-export the app's style, id, drawable, font, colour, dimen, layout
 * and string ids, plus one framework attribute, under group names the stickers code refers to.
 * Every field is a static final copy of an id, and nothing here holds state or runs code beyond
 * field setup.
 */
package com.vk.stickers;

import com.renrero.next.R;

/**
 * The stickers keyboard's resources, under the names its code asks for them by.
 */
public final class StickerResources {
    /**
     * Private, so the holder is never instantiated; only its nested classes' fields are used.
     */
    private StickerResources() {
    }

    public static final class Anim {
        /**
         * Despite the Anim group name, the value is a style id, not an anim resource id.
         */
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

    /**
     * Drawables are split over Drawable and Drawable2; each group is only a namespace, and the
     * split does not change any value.
     */
    public static final class Drawable2 {
        public static final int ic_favorite_outline_24 = R.drawable.ic_favorite_outline_24;
        public static final int ic_recent_outline_24 = R.drawable.ic_recent_outline_24;
        public static final int ic_settings_24 = R.drawable.ic_settings_24;
        public static final int sticker_tab = R.drawable.sticker_tab;
    }

    public static final class Fonts {
        public static final int roboto_medium = R.font.roboto_medium;
    }

    /**
     * Color2.header_blue and Color.header_blue hold the same R.color id, so either name reaches
     * the same colour.
     */
    public static final class Color2 {
        public static final int header_blue = R.color.header_blue;
        public static final int accent_blue = R.color.accent_blue;
        public static final int light_gray = R.color.light_gray;
    }

    public static final class Attr {
        /**
         * A framework theme attribute, not an app resource: it has to be resolved against a theme,
         * for example with obtainStyledAttributes, rather than loaded directly.
         */
        public static final int selectableItemBackground = android.R.attr.selectableItemBackground;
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

    /**
     * String resource ids, to be turned into text with getString on a Context or Resources.
     */
    public static final class StringRes {
        public static final int sticker_added = R.string.sticker_added;
        public static final int price_free = R.string.price_free;
        public static final int unavailable = R.string.unavailable;
    }
}
