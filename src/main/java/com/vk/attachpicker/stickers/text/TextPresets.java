package com.vk.attachpicker.stickers.text;

import android.graphics.Typeface;

import com.vk.core.util.Screen;
import com.renrero.next.R;

/**
 * The fonts the text sticker editor cycles through, with the names its font button shows.
 */
public final class TextPresets {
    private static TextBackground[] backgrounds() {
        return new TextBackground[]{
                new TextBackground("none", false, 0xFFFFFFFF, R.drawable.ic_text_background_none),
                new TextBackground("plate", true, 0xFFFFFFFF, R.drawable.ic_text_background_plate)
        };
    }

    public static final FontStyle[] fonts = {
            new FontStyle("roboto", Typeface.SANS_SERIF, Screen.dp(16), Screen.dp(64), backgrounds()),
            new FontStyle("serif", Typeface.SERIF, Screen.dp(16), Screen.dp(64), backgrounds()),
            new FontStyle("mono", Typeface.MONOSPACE, Screen.dp(14), Screen.dp(56), backgrounds())
    };

    public static final Integer[] fontNames = {
            R.string.story_font_classic, R.string.story_font_serif, R.string.story_font_mono
    };

    private TextPresets() {
    }

    /** The preset the settings were made with, or the first one. */
    public static FontStyle findFont(FontStyle font) {
        for (FontStyle f : fonts) {
            if (f == font) return f;
        }
        return fonts[0];
    }
}
