package com.vk.attachpicker.stickers.text;

import android.graphics.Typeface;
import android.text.Layout;

/**
 * How a text sticker looks: its font (with the typeface and name the font preset gives), size in
 * pixels, colour, alignment and background preset.
 */
public final class TextStickerSettings {
    public FontStyle font;
    public String fontName;
    public Typeface typeface = Typeface.DEFAULT;
    public int fontSize;
    public int color;
    public Layout.Alignment alignment;
    public TextBackground background;
    public boolean hasBackground;
    public int backgroundColor;
    public int textColor;

    public TextStickerSettings(FontStyle font, int color, Layout.Alignment alignment) {
        this.color = color;
        this.alignment = alignment;
        font.apply(this);
        this.fontSize = (int) Math.ceil(font.getMinSize() + (font.getMaxSize() - font.getMinSize()) * font.getSizeFraction());
        font.getBackgrounds()[0].apply(this);
    }

    private TextStickerSettings(TextStickerSettings other) {
        font = other.font;
        fontName = other.fontName;
        typeface = other.typeface;
        fontSize = other.fontSize;
        color = other.color;
        alignment = other.alignment;
        background = other.background;
        hasBackground = other.hasBackground;
        backgroundColor = other.backgroundColor;
        textColor = other.textColor;
    }

    public TextStickerSettings copy() {
        return new TextStickerSettings(this);
    }

    /**
     * With a background the chosen colour fills the background and the text takes the
     * background's text colour; without one the text itself has the chosen colour.
     */
    public int getTextColor() {
        return hasBackground ? textColor : color;
    }
}
