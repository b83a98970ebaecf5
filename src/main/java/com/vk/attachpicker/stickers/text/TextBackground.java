package com.vk.attachpicker.stickers.text;

/**
 * A background preset of a font: none, or a rounded plate in the chosen colour under text of a
 * fixed colour. Its icon is what the background button shows.
 */
public final class TextBackground {
    public final String name;
    private final boolean plate;
    private final int textColor;
    private final int iconRes;

    public TextBackground(String name, boolean plate, int textColor, int iconRes) {
        this.name = name;
        this.plate = plate;
        this.textColor = textColor;
        this.iconRes = iconRes;
    }

    public void apply(TextStickerSettings settings) {
        settings.background = this;
        settings.hasBackground = plate;
        settings.backgroundColor = plate ? settings.color : 0;
        settings.textColor = textColor;
    }

    public int getIconRes() {
        return iconRes;
    }
}
