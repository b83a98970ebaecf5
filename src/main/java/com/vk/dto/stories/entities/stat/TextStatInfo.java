package com.vk.dto.stories.entities.stat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One text sticker of a story as its statistics report it: the text, its font, size (dp), colour,
 * background and alignment.
 */
public final class TextStatInfo {
    private final String text;
    private final String fontName;
    private final int textSize;
    private final String color;
    private final boolean hasBackground;
    private final String align;

    public TextStatInfo(String text, String fontName, int textSize, String color, boolean hasBackground, String align) {
        this.text = text;
        this.fontName = fontName;
        this.textSize = textSize;
        this.color = color;
        this.hasBackground = hasBackground;
        this.align = align;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("text", text).put("font", fontName).put("size", textSize)
                .put("color", color).put("background", hasBackground).put("align", align);
    }
}
