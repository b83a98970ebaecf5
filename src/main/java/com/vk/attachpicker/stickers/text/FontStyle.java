package com.vk.attachpicker.stickers.text;

import android.graphics.Typeface;

/**
 * A font preset of the text sticker editor: its typeface, the size range (px) the size bar spans,
 * where in that range it was last set, and the backgrounds it offers.
 */
public final class FontStyle {
    private final String name;
    private final Typeface typeface;
    private final float minSize;
    private final float maxSize;
    private final TextBackground[] backgrounds;
    private float sizeFraction = 0.5f;

    public FontStyle(String name, Typeface typeface, float minSize, float maxSize, TextBackground[] backgrounds) {
        this.name = name;
        this.typeface = typeface;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.backgrounds = backgrounds;
    }

    public float getMinSize() {
        return minSize;
    }

    public float getMaxSize() {
        return maxSize;
    }

    public float getSizeFraction() {
        return sizeFraction;
    }

    public void setSizeFraction(float sizeFraction) {
        this.sizeFraction = sizeFraction;
    }

    public TextBackground[] getBackgrounds() {
        return backgrounds;
    }

    /**
     * This font's background of the same kind (by name) as the given one, else its first.
     */
    public TextBackground matchBackground(TextBackground background) {
        TextBackground found = TextStyleUtils.findBackground(backgrounds, background);
        return found != null ? found : backgrounds[0];
    }

    public void apply(TextStickerSettings settings) {
        settings.font = this;
        settings.fontName = name;
        settings.typeface = typeface;
    }
}
