package com.vk.attachpicker.stickers.text;

/**
 * Looks a background preset up among a font's presets.
 */
public final class TextStyleUtils {
    private TextStyleUtils() {
    }

    /** The preset of the same kind (by name) as the given one, or null. */
    public static TextBackground findBackground(TextBackground[] backgrounds, TextBackground background) {
        if (background == null) return null;
        for (TextBackground b : backgrounds) {
            if (b.name.equals(background.name)) return b;
        }
        return null;
    }
}
