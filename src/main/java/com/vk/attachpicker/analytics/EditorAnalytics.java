package com.vk.attachpicker.analytics;

import com.vk.analytics.eventtracking.Event;
import com.vk.analytics.eventtracking.VkTracker;

import java.util.List;

/**
 * Reports what the story editor was used for (stickers, custom images, text, drawing) to the
 * app's event trackers; "final" marks the report made when the story is saved or sent.
 */
public final class EditorAnalytics {
    private static final EditorAnalytics INSTANCE = new EditorAnalytics();

    public static EditorAnalytics getInstance() {
        return INSTANCE;
    }

    private static void log(String name, String param, Object value) {
        Event.Builder builder = new Event.Builder().setName(name);
        if (param != null) builder.addParam(param, value);
        VkTracker.INSTANCE.logEvent(builder.build());
    }

    public void trackStickers(List<String> ids, boolean isFinal) {
        log(isFinal ? "EDITOR.STICKERS.FINAL" : "EDITOR.STICKERS", "IDS", ids.toString());
    }

    public void trackPendingStickers(boolean isFinal) {
        log(isFinal ? "EDITOR.CUSTOM_IMAGE.FINAL" : "EDITOR.CUSTOM_IMAGE", null, null);
    }

    public void trackTextStickers(boolean isFinal) {
        log(isFinal ? "EDITOR.TEXT.FINAL" : "EDITOR.TEXT", null, null);
    }

    public void trackEditorEvent(boolean isFinal) {
        log(isFinal ? "EDITOR.DRAWING.FINAL" : "EDITOR.DRAWING", null, null);
    }

    /** Which editor was opened: "photo" or "video". */
    public void trackEditorType(String type) {
        log("EDITOR.OPEN", "TYPE", type);
    }

    /** The value the editor's media is measured by: 3 for a photo, a video's length in seconds. */
    public void trackValue(int value) {
        log("EDITOR.VALUE", "VALUE", value);
    }

    public void trackAllEdits() {
        log("EDITOR.SAVE", null, null);
    }
}
